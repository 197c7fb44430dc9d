// Stand-in for Cling's DIDLParser: writes and reads DIDL-Lite XML (containers, items, title,
// creator, upnp:class, res with protocolInfo, size and duration).
package org.teleal.cling.support.contentdirectory;

import org.teleal.cling.support.model.DIDLContent;
import org.teleal.cling.support.model.DIDLObject;
import org.teleal.cling.support.model.ProtocolInfo;
import org.teleal.cling.support.model.Res;
import org.teleal.cling.support.model.container.Container;
import org.teleal.cling.support.model.item.Item;
import org.teleal.cling.support.model.item.VideoItem;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

public class DIDLParser {
    public String generate(DIDLContent content) throws Exception {
        StringBuilder sb = new StringBuilder("<DIDL-Lite xmlns=\"urn:schemas-upnp-org:metadata-1-0/DIDL-Lite/\""
                + " xmlns:dc=\"http://purl.org/dc/elements/1.1/\" xmlns:upnp=\"urn:schemas-upnp-org:metadata-1-0/upnp/\">");
        for (Container c : content.getContainers()) {
            open(sb, "container", c);
            attr(sb, "childCount", c.getChildCount());
            body(sb.append('>'), c).append("</container>");
        }
        for (Item i : content.getItems()) {
            open(sb, "item", i);
            body(sb.append('>'), i).append("</item>");
        }
        return sb.append("</DIDL-Lite>").toString();
    }

    private static void open(StringBuilder sb, String tag, DIDLObject o) {
        sb.append('<').append(tag);
        attr(sb, "id", o.getId());
        attr(sb, "parentID", o.getParentID());
        attr(sb, "restricted", "1");
    }

    private static StringBuilder body(StringBuilder sb, DIDLObject o) {
        element(sb, "dc:title", o.getTitle());
        element(sb, "dc:creator", o.getCreator());
        element(sb, "upnp:class", o.getClazz());
        for (Res res : o.getResources()) {
            sb.append("<res");
            attr(sb, "protocolInfo", res.getProtocolInfo());
            attr(sb, "size", res.getSize());
            attr(sb, "duration", res.getDuration());
            sb.append('>').append(escape(res.getValue())).append("</res>");
        }
        return sb;
    }

    private static void attr(StringBuilder sb, String name, Object value) {
        if (value != null) {
            sb.append(' ').append(name).append("=\"").append(escape(value.toString())).append('"');
        }
    }

    private static void element(StringBuilder sb, String name, String text) {
        if (text != null) {
            sb.append('<').append(name).append('>').append(escape(text)).append("</").append(name).append('>');
        }
    }

    private static String escape(String s) {
        return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
                .replace("\"", "&quot;");
    }

    public DIDLContent parse(String xml) throws Exception {
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        factory.setNamespaceAware(true);
        factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
        Element root = factory.newDocumentBuilder().parse(new InputSource(new StringReader(xml)))
                .getDocumentElement();
        if (!"DIDL-Lite".equals(root.getLocalName())) {
            throw new IllegalArgumentException("Not DIDL-Lite: " + root.getNodeName());
        }
        DIDLContent content = new DIDLContent();
        for (Node n = root.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (!(n instanceof Element)) {
                continue;
            }
            Element e = (Element) n;
            String id = e.getAttribute("id");
            String parentID = e.getAttribute("parentID");
            String title = text(e, "title");
            String creator = text(e, "creator");
            String clazz = text(e, "class");
            if ("container".equals(e.getLocalName())) {
                String count = e.getAttribute("childCount");
                content.addContainer(new Container(id, parentID, title, creator, clazz,
                        count.isEmpty() ? null : Integer.valueOf(count)));
            } else if ("item".equals(e.getLocalName())) {
                Res[] res = resources(e);
                // Only video classes get their own subclass here, and every other item, such as a
                // music track or a photo, stays a plain Item, unlike Cling, which picks the item
                // class from upnp:class.
                content.addItem(clazz != null && clazz.startsWith(VideoItem.CLASS)
                        ? new VideoItem(id, parentID, title, creator, res)
                        : new Item(id, parentID, title, creator, clazz, res));
            }
        }
        return content;
    }

    private static String text(Element e, String localName) {
        NodeList list = e.getElementsByTagNameNS("*", localName);
        return list.getLength() == 0 ? null : list.item(0).getTextContent().trim();
    }

    private static Res[] resources(Element e) {
        List<Res> list = new ArrayList<Res>();
        NodeList nodes = e.getElementsByTagNameNS("*", "res");
        for (int i = 0; i < nodes.getLength(); i++) {
            Element r = (Element) nodes.item(i);
            String size = r.getAttribute("size");
            String duration = r.getAttribute("duration");
            // Only protocolInfo, size and duration are read from each res here, unlike Cling,
            // which also reads attributes such as bitrate and resolution.
            list.add(new Res(new ProtocolInfo(r.getAttribute("protocolInfo")),
                    size.isEmpty() ? null : Long.valueOf(size), duration.isEmpty() ? null : duration,
                    r.getTextContent().trim()));
        }
        return list.toArray(new Res[0]);
    }
}
