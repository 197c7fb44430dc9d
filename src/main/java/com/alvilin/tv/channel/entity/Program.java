package com.alvilin.tv.channel.entity;

/**
 * One line of a channel's programme list: the start time "HH:mm" and the programme's name.
 */
public class Program {
    public String playTime;
    public String programName;
}
