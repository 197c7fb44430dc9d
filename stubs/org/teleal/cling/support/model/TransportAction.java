// Stand-in for Cling's TransportAction: an AVTransport action a renderer allows in its state.
package org.teleal.cling.support.model;

import java.util.ArrayList;
import java.util.List;

public enum TransportAction {
    Play, Stop, Pause, Seek;

    /** "Play,Stop,Seek" gives those three; unknown names are skipped. */
    public static TransportAction[] valueOfCommaSeparatedList(String s) {
        List<TransportAction> actions = new ArrayList<TransportAction>();
        for (String name : s.split(",")) {
            for (TransportAction a : values()) {
                if (a.name().equals(name.trim())) {
                    actions.add(a);
                }
            }
        }
        return actions.toArray(new TransportAction[0]);
    }
}
