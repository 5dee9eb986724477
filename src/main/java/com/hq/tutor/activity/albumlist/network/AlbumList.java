/*
 * Data holder for one page of albums plus the total page count.
 */
package com.hq.tutor.activity.albumlist.network;

import com.hq.tutor.model.Album;

import java.util.List;

public class AlbumList {
    public List<Album> data;
    public int pageCount;
}
