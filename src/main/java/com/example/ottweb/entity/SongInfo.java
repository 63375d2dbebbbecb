/*
 * Plain holder with public fields for a song's id and name.
 */
package com.example.ottweb.entity;

/**
 * A song as the statistics reports name it.
 */
public class SongInfo {
    public String songID;
    public String song_name;
}
