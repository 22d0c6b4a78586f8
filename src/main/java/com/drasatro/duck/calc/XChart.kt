/*
 * Declares an empty class that XDuck builds and passes to its listener.
 */
package com.drasatro.duck.calc

class XChart
