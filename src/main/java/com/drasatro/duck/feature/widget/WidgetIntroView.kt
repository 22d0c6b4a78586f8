/*
 * Declares an empty class with no members, supertype or constructor body.
 */
package com.drasatro.duck.feature.widget

class WidgetIntroView
