/*
 * Inherits all widget handling from BaseWidgetProvider unchanged, as a separate provider class.
 */
package com.belmenix.audio.widget;

public class WidgetProvider2 extends BaseWidgetProvider {}
