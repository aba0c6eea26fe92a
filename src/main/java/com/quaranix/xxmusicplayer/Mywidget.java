package com.quaranix.xxmusicplayer;

import android.appwidget.AppWidgetProvider;

/**
 * The home screen widget. It shows the timer and the title of the current track; MainActivity
 * pushes both with updateAppWidget whenever the timer text changes.
 */
public class Mywidget extends AppWidgetProvider {
}
