package com.cytabex.filepicker.config

import java.io.File

/**
 * Opciones del selector de archivos. Cada opción tiene dos nombres: el segundo grupo (mode, types,
 * startLocation, ...) lee y escribe los mismos valores que el primero.
 */
class FilePickerConfig {
    /** 0: un solo archivo. */
    var selectionMode = 0
    /** 0: archivos. */
    var selectionType = 0
    /** Carpeta superior: no se navega por encima de ella. */
    var root = File("/")
    /** Carpeta usada cuando root no se puede leer. */
    var errorDir = File("/mnt")
    /** Carpeta en la que se abre el selector. */
    var offset = File("/")
    var showHidden = false
    /** Extensiones aceptadas, sin punto; vacío acepta todas. */
    var extensions: Array<String> = arrayOf()
    /** true: el usuario escribe el nombre del archivo a guardar; false: elige un archivo existente. */
    var saveMode = false
    /** Nombre propuesto en modo guardar, sin extensión. */
    var newFileName = ""

    var mode: Int
        get() = selectionMode
        set(value) { selectionMode = value }
    var types: Int
        get() = selectionType
        set(value) { selectionType = value }
    var startLocation: File
        get() = root
        set(value) { root = value }
    var newFileStartLocation: File
        get() = errorDir
        set(value) { errorDir = value }
    var writeLocation: File
        get() = offset
        set(value) { offset = value }
    var isRtl: Boolean
        get() = showHidden
        set(value) { showHidden = value }
    var isKeepRoot: Boolean
        get() = saveMode
        set(value) { saveMode = value }
}
