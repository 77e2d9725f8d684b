package com.welvavan.module.area;

import com.welvavan.data.game.GameCommentItem;
import com.welvavan.module.GameInfo;
import com.welvavan.module.SimpleBaseInfo;

import java.util.List;

/**
 * A game as its detail page shows it: the game, its screenshots and its comments, newest first. book is 1 for a game not out
 * yet, open for reservation, and bookStatus 1 once the signed-in user has reserved it.
 */
public class GameDetail extends SimpleBaseInfo {
    public GameInfo gameinfo;
    public List<String> imglist;
    public List<GameCommentItem> comments;
    public int book;
    public int bookStatus;
}
