package com.garbevan.finddifanimal;

/**
 * One difference of a level, in the picture's own pixels (the stored values times the density).
 */
public class PointClass {
    public long point_id;
    public float pointX;
    public float pointY;
    public float radius;
    public boolean finded;
}
