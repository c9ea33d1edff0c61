package com.garbevan.finddifanimal;

/**
 * One level: its two pictures (drawable names), the photo's author and link, the licence type
 * (0 CC BY, otherwise CC BY-SA), how many of its differences are found and whether it is locked.
 */
public class Question {
    public long level_id;
    public String img1;
    public String img2;
    public String info;
    public String link;
    public int licence_type;
    public int finded_count;
    public boolean isLocked;
}
