package com.drasatro.duck.widget.keyboard

/**
 * Evaluates the keyboard's arithmetic: decimal numbers joined by + - * / (CalcKeyboard maps ×
 * and ÷ to * and / first). * and / bind tighter than + and -, all are left to right, and a sign
 * may lead a number ("-3+2"). Division by zero gives 0.
 */
object Calculator {

    fun eval(expression: String): Double {
        val parser = Parser(expression.replace(" ", ""))
        val value = parser.parseSum()
        if (parser.pos != parser.text.length) {
            throw IllegalArgumentException("Unexpected '${parser.text[parser.pos]}' in $expression")
        }
        return value
    }

    private class Parser(val text: String) {
        var pos = 0

        fun parseSum(): Double {
            var value = parseProduct()
            while (pos < text.length && (text[pos] == '+' || text[pos] == '-')) {
                val op = text[pos++]
                val right = parseProduct()
                value = if (op == '+') value + right else value - right
            }
            return value
        }

        fun parseProduct(): Double {
            var value = parseNumber()
            while (pos < text.length && (text[pos] == '*' || text[pos] == '/')) {
                val op = text[pos++]
                val right = parseNumber()
                value = if (op == '*') {
                    value * right
                } else if (right == 0.0) {
                    0.0
                } else {
                    value / right
                }
            }
            return value
        }

        fun parseNumber(): Double {
            var sign = 1.0
            while (pos < text.length && (text[pos] == '+' || text[pos] == '-')) {
                if (text[pos] == '-') sign = -sign
                pos++
            }
            val start = pos
            while (pos < text.length && (text[pos].isDigit() || text[pos] == '.')) {
                pos++
            }
            if (start == pos) {
                throw IllegalArgumentException("Number expected at $pos in $text")
            }
            val number = text.substring(start, pos)
            // "5." and ".5" are accepted as typed on the keyboard.
            return sign * (if (number == ".") 0.0 else number.toDouble())
        }
    }
}
