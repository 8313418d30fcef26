package com.cytabex.filepicker.config

import java.io.File

/** Opciones del selector de archivos. */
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
}
