/*
 * Abstract drawing target whose only operation here sets a background colour.
 */
package com.zalneren.freebook.core;

public abstract class ZLPaintContext {
    public abstract void setbackGround(int color);
}
