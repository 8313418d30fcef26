package com.cytabex.filepicker.callback

interface FilePickerCallback {
    /** Rutas completas elegidas; en modo guardar, la ruta del archivo a crear con su extensión. */
    fun onFilesSelected(files: Array<String>?)
}
