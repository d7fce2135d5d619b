package com.obteza.paibanbiao;

/**
 * A piece of music on the device, as the media store lists it.
 */
public class Song {
    public long id;
    public String name;
    public String singer;
    public long duration; // ms
    public String path;
}
