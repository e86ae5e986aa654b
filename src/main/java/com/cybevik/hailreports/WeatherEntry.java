package com.cybevik.hailreports;

/**
 * One weather report; MainActivity only declares an array of these.
 */
public class WeatherEntry {
}
