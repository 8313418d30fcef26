package com.cytabex.richeditor

// A utility class to handle HTML sanitization tasks.
class HtmlSanitizer {
    companion object {
        // Función para remover las etiquetas <mark> introducidas por el editor.
        fun removeMarkTags(htmlText: String): String {
            // Only these exact opening tags are removed, and every </mark> is dropped. For
            // example, <mark data-markjs="true">hi</mark> becomes hi.
            return htmlText
                .replace("<mark data-markjs=\"true\">", "")
                .replace("<mark data-markjs=\"false\">", "")
                .replace("</mark>", "")
                .replace("<mark data-markjs=\"true\" style=\"background: orange;\">", "")
                .replace("<mark data-markjs=\"false\" style=\"background: orange;\">", "")
                .replace("<mark data-markjs=\"true\" style=\"\">", "")
                .replace("<mark data-markjs=\"false\" style=\"\">", "")
        }
    }
}
