/*
 * Declares an empty marker class with no fields or behaviour.
 */
package com.drasatro.duck.event

class EventSkin
