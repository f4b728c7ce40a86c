/*
 * Two constants with no data or behaviour of their own.
 */
package com.ds.mimacstudy.smartnplayer.zone;

/**
 * How an IndicatorBase draws its pages: as short bars or as dots.
 */
public enum IndicatorType {
    LINE,
    CIRCLE
}
