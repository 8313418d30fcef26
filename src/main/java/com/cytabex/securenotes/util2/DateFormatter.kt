/*
 * Formats a Date as a localized date-and-time string in the device's default locale. There are
 * three style pairs: long date with short time, medium date with medium time, and medium date with
 * short time. Each call creates a fresh DateFormat, so no formatter instance is shared across
 * calls or threads, and a change of default locale takes effect on the next call.
 */
package com.cytabex.securenotes.util2

import java.text.DateFormat
import java.util.Date
import java.util.Locale

class DateFormatter {
    companion object {
        fun formatLongDateTime(fecha: Date): String {
            val dateFormat =
                DateFormat.getDateTimeInstance(
                    DateFormat.LONG,
                    DateFormat.SHORT,
                    Locale.getDefault()
                )
            return dateFormat.format(fecha)
        }

        fun formatMediumDateTime(fecha: Date): String {
            val dateFormat =
                DateFormat.getDateTimeInstance(
                    DateFormat.MEDIUM,
                    DateFormat.MEDIUM,
                    Locale.getDefault()
                )
            return dateFormat.format(fecha)
        }

        fun formatMediumDateShortTime(fecha: Date): String {
            val dateFormat =
                DateFormat.getDateTimeInstance(
                    DateFormat.MEDIUM,
                    DateFormat.SHORT,
                    Locale.getDefault()
                )
            return dateFormat.format(fecha)
        }
    }
}
