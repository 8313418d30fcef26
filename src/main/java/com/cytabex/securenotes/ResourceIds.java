/*
 * Holds a fixed table of int identifiers as fields of the nested ViewIds class, with no methods
 * and no logic. Some fields carry their value in the declaration, which makes them compile-time
 * constants that callers' compiled code copies in. The rest are blank finals filled in by the
 * static initializer at the end, so callers read them from ViewIds at run time. The JVM runs that
 * block during class initialization, before any such read can see the field.
 */
package com.cytabex.securenotes;

/**
 * Clase resource IDs - Mapa de IDs de los recursos visuales
 **/
public final class ResourceIds {

    /**
     * Being static and nested, ViewIds needs no ResourceIds instance, and being final it cannot be
     * subclassed. It is initialized separately from ResourceIds, on its first use, such as a read
     * of one of its non-constant fields. Its 611 int fields span 2131230720 (ALT) to 2131231330
     * (wrap_content), a band of exactly 611 integers. In the runs checked, values rise by one as
     * names go up in character-code order: digits, then capitals, then underscore, then lowercase.
     */
    public static final class ViewIds{
        /**
         * abpBtNuevaNota and the other fields here declared without a value are not constant
         * expressions. Java makes the static block below assign each of them exactly once, so a
         * missing or second assignment stops compilation. Other code cannot use such a field as a
         * switch case label or an annotation value. Its 2131230728 follows SYM 2131230727 because
         * capitalized names sort first.
         */
        public static final int abpBtNuevaNota;
        public static final int abpCLPrincipal;
        public static final int abpToolbar;
        /**
         * accionAcercade has its literal in the declaration, so it is a compile-time constant.
         * Compilers copy 2131230731 into calling classes, reading it does not initialize ViewIds,
         * and a changed value only reaches callers once they are recompiled. It sits one above
         * abpToolbar 2131230730 because "acc" sorts after "abp".
         */
        public static final int accionAcercade = 2131230731;
        public static final int accionBuscar = 2131230732;
        public static final int accionVaciarPapelera = 2131230733;
        /**
         * acercadeAutor 2131230734 and acercadeAutorEtiqueta 2131230735 show that a name which is
         * a prefix of another sorts first and takes the lower value.
         */
        public static final int acercadeAutor = 2131230734;
        public static final int acercadeAutorEtiqueta = 2131230735;
        /**
         * acercadeBtAtras goes back to the blank form, so constants and run-time fields interleave
         * within one alphabetical run. 2131230735 just above is a constant, this field's
         * 2131230736 is stored by the static block, and acercadeLogoCandado is a constant again at
         * 2131230737. The form, not the position, decides whether a field works as a switch label.
         */
        public static final int acercadeBtAtras;
        public static final int acercadeLogoCandado = 2131230737;
        public static final int acercadeLogoEmpresa;
        public static final int acercadeNombreApp;
        /**
         * acercadeSeparador 2131230740 and acercadeSeparador2 2131230741 are constants with
         * adjacent values. Two constant names holding the same value would still compile as
         * fields, but a switch listing both as case labels would be rejected as a duplicate label.
         */
        public static final int acercadeSeparador = 2131230740;
        public static final int acercadeSeparador2 = 2131230741;
        /**
         * acercadeSitoWeb is stored as 2131230742, between acercadeSeparador2 at 2131230741 ("Se"
         * before "Si") and acercadeTvDerechos at 2131230743 (capital S before T).
         */
        public static final int acercadeSitoWeb;
        public static final int acercadeTvDerechos = 2131230743;
        public static final int acercadeVersion;
        /**
         * These two names differ only in their last word, so Horizontal (2131230790) precedes
         * Vertical (2131230791). Both stand between actions 2131230789 and
         * activity_chooser_view_content 2131230792 in the second group, because capital A ranks
         * below underscore.
         */
        public static final int activityAyudaEditorBtContinuarHorizontal;
        public static final int activityAyudaEditorBtContinuarVertical;
        /**
         * adminPremiumBtAtras, BtGooglePlay and BtSoporte take 2131230797 to 2131230799, right
         * after the constant adminPremiumBarLayout 2131230796 ("Ba" before "Bt"). Only BarLayout
         * can serve as a case label. adminPremiumLLContenido then continues the run at 2131230800
         * in the second group.
         */
        public static final int adminPremiumBtAtras;
        public static final int adminPremiumBtGooglePlay;
        public static final int adminPremiumBtSoporte;
        public static final int adminPremiumTvNumeroPedido;
        public static final int adminPremiumTvSuscriptorDesde;
        /**
         * apbToolbarTvTitulo is a constant at 2131230810, one above always 2131230809 and one
         * below araBtContinuar 2131230811, since "ap" sorts after "al" and before "ar".
         */
        public static final int apbToolbarTvTitulo = 2131230810;
        /**
         * The ara names here run from 2131230811 to 2131230837. Constants in the second group fill
         * the gaps: araClContrasena 2131230815, araClFinal4 2131230817, araIvArroba to
         * araIvIconoPatron 2131230821 to 2131230823, araLayoutprincipal 2131230825, and the two
         * araScrollView fields 2131230828 and 2131230829. Code switching over ara IDs can use only
         * those eight as case labels.
         */
        public static final int araBtContinuar;
        public static final int araBtContrasenasInfo;
        public static final int araBtCorreoInfo;
        public static final int araBtMostrarContrasena;
        public static final int araClCorreo;
        public static final int araEtContrasena;
        public static final int araEtContrasena2;
        public static final int araEtCorreo;
        public static final int araIvLogoAes;
        /**
         * araLlPatron (2131230826) comes after the constant araLayoutprincipal (2131230825)
         * because lowercase a ranks below lowercase l, even though both names start with capital
         * L.
         */
        public static final int araLlPatron;
        public static final int araPbNivelComplejidad;
        public static final int araToolbar;
        public static final int araTvMensajeContrasena;
        public static final int araTvMensajeCorreo;
        public static final int araTvMensajePrincipal;
        public static final int araTvMensajeRegistroPatron;
        public static final int araTvNivelComplejidad;
        public static final int araTvRegistrarPatron;
        public static final int araTvTerminosLicencia;
        /**
         * ayudaBtAnterior 2131230841 comes one after the bare prefix ayuda 2131230840 in the
         * second group. Within Bt, Anterior, Salir and Siguiente take 2131230841 to 2131230843
         * because "Sa" precedes "Si".
         */
        public static final int ayudaBtAnterior;
        public static final int ayudaBtSalir;
        public static final int ayudaBtSiguiente;
        /**
         * ayudaIndicadorPagina is 2131230846 and the constant ayudaInferior is 2131230847, since
         * "Ind" precedes "Inf". Earlier, ayudaCLPrincipal 2131230844 precedes ayudaCentral
         * 2131230845 because capital L ranks below lowercase e.
         */
        public static final int ayudaIndicadorPagina;
        public static final int ayudaPbCargando;
        public static final int ayudaTvCargando;
        public static final int ayudaTvInfoPagina;
        public static final int ayudaTvTitulo;
        /**
         * backmBtAtras 2131230855 follows backmBarLayout 2131230854. The backm run ends at
         * backmTvUltimaCopia 2131230893, and basic 2131230894 comes next because "backm" and
         * "basic" first differ at c versus s.
         */
        public static final int backmBtAtras;
        public static final int backmBtSeleccionarCuenta;
        /**
         * backmLayoutLocal 2131230862 lies between the constants backmLayoutImgNube 2131230861 and
         * backmLayoutLocalContenido 2131230863. The Nube names then go 2131230864, 2131230865
         * (Configuracion) and the constant 2131230866 (Contenido), since "Conf" precedes "Cont".
         */
        public static final int backmLayoutLocal;
        public static final int backmLayoutNube;
        public static final int backmLayoutNubeConfiguracion;
        public static final int backmLayoutPrincipal;
        public static final int backmPbEspera;
        /**
         * The radio fields take 2131230869 to 2131230872 in the order BDiario, BNunca, BSemanal,
         * GCopiaAuto: the letter after Radio (B before G) decides first, then the following word.
         */
        public static final int backmRadioBDiario;
        public static final int backmRadioBNunca;
        public static final int backmRadioBSemanal;
        public static final int backmRadioGCopiaAuto;
        public static final int backmTvCambiarCuenta;
        public static final int backmTvCuenta;
        /**
         * backmTvDescagarCopiaNube is 2131230882, after backmTvCopiaAuto 2131230880 and
         * backmTvCuenta 2131230881 ("Cop" before "Cue" before "De").
         */
        public static final int backmTvDescagarCopiaNube;
        public static final int backmTvGuardarCopiaLocal;
        public static final int backmTvMensajeSeleccionCuenta;
        public static final int backmTvMensajeServiciosGooglePlay;
        public static final int backmTvNubeMasInfo;
        public static final int backmTvRestaurarCopiaLocal;
        public static final int backmTvSubirCopiaNube;
        public static final int backmTvUltimaCopia;
        /**
         * calificarBtAPlayStore 2131230906 follows buttonPanel 2131230905. The calificar names
         * alternate between groups: IvFondo 2131230907 and TvMensaje 2131230909 are constants,
         * while LlAPlayStore 2131230908, TvNo 2131230910 and TvOtroMomento 2131230911 get their
         * values from the static block. cancel 2131230912 comes next.
         */
        public static final int calificarBtAPlayStore;
        public static final int calificarLlAPlayStore;
        public static final int calificarTvNo;
        public static final int calificarTvOtroMomento;
        /**
         * conCLSeleccion 2131230923 comes right after collapseActionView 2131230922, because "col"
         * sorts before "con".
         */
        public static final int conCLSeleccion;
        /**
         * conDivisorVertical is a constant at 2131230924 while its neighbours conCLSeleccion
         * 2131230923 and conIvNota 2131230925 are blank finals. Of these three, only 2131230924
         * can appear as a case label.
         */
        public static final int conDivisorVertical = 2131230924;
        public static final int conIvNota;
        public static final int conPBCargando;
        public static final int conRVLista;
        public static final int conSelBtCancelar;
        public static final int conSelBtEliminar;
        public static final int conSelTvInfo;
        public static final int conTvMensajeCargando;
        public static final int conTvMensajeSinNotas;
        /**
         * conTvSinResultados ends the con run at 2131230933, and container is 2131230934, because
         * capital T ranks below lowercase t.
         */
        public static final int conTvSinResultados;
        /**
         * dminPremiumIcono is placed by its own spelling, at 2131230950 between disableHome
         * 2131230949 and dname 2131230951, and not among the adminPremium fields at 2131230796 to
         * 2131230804.
         */
        public static final int dminPremiumIcono;
        /**
         * ecsIvImagen 2131230952 and ecsTvDescripcion 2131230953 come before edit_query 2131230954
         * and editor 2131230955, because "ec" precedes "ed" and underscore precedes lowercase o.
         */
        public static final int ecsIvImagen;
        public static final int ecsTvDescripcion;
        /**
         * editorBarraBusqueda is 2131230957, one above the constant editorBackColor 2131230956
         * ("Bac" before "Bar").
         */
        public static final int editorBarraBusqueda;
        public static final int editorBtAtras;
        public static final int editorBtBusquedaAtras;
        public static final int editorBtGuardarInfo;
        public static final int editorBtLimpiarBusqueda;
        public static final int editorBtLimpiarCategoria;
        public static final int editorBtLimpiarNombre;
        public static final int editorBtMenu;
        public static final int editorBtMenuFlotante;
        public static final int editorBtMostrarBarra;
        public static final int editorBtOcultarBarra;
        public static final int editorBtResultadoAnterior;
        public static final int editorBtSeleccionarCategoria;
        public static final int editorBtSiguienteResultado;
        /**
         * editorCLBarra 2131230971, editorClPrincipal 2131230972 and
         * editorContenedorBotonesFlotantes 2131230973 differ only in case and in later letters.
         * Capital L ranks below lowercase l, and "Cl" below "Co".
         */
        public static final int editorCLBarra;
        public static final int editorClPrincipal;
        public static final int editorContenedorBotonesFlotantes;
        public static final int editorEtBusqueda;
        public static final int editorEtCategoria;
        public static final int editorEtNombreNota;
        public static final int editorFabEditarNota;
        /**
         * editorLayoutFragmento 2131230978, editorLayoutPublicidad 2131230979 and editorPbBusqueda
         * 2131230980 lead up to the constant editorRootView 2131230981, after which
         * editorTvMensaje resumes at 2131230982.
         */
        public static final int editorLayoutFragmento;
        public static final int editorLayoutPublicidad;
        public static final int editorPbBusqueda;
        public static final int editorTvMensaje;
        public static final int editorTvMensajePublicidad;
        public static final int editorTvResultadosBusqueda;
        /**
         * elcDivisor2 is 2131230986 and is stored by the static block, while its sibling
         * elcDivisor1 2131230985 is a constant in the second group. Similar names therefore do not
         * guarantee the same form, and only elcDivisor1 is usable in a switch.
         */
        public static final int elcDivisor2;
        public static final int elcTvCategoria;
        public static final int elementoMenuVentanaDivisor;
        public static final int elementoMenuVentanaIVImagen;
        public static final int elementoMenuVentanaTvTexto;
        /**
         * elnBtMas starts the eln names at 2131230992, right after elementoMenuVentanaTvTexto
         * 2131230991, because "ele" precedes "eln". The constant elementoMenuVentanaLL 2131230990
         * sits between IVImagen 2131230989 and TvTexto.
         */
        public static final int elnBtMas;
        public static final int elnCBSeleccionar;
        public static final int elnLLCategoria;
        public static final int elnLayoutPrincipal;
        public static final int elnTvCategoria;
        public static final int elnTvNombreNota;
        /**
         * elpBtEliminar 2131230998 opens the elp run, which ends at elpTvNombreNota 2131231007.
         * end 2131231008 follows it.
         */
        public static final int elpBtEliminar;
        public static final int elpBtRestaurar;
        public static final int elpCBSeleccionar;
        /**
         * elpIvFechaEliminacion is a constant at 2131231001, just after elpCBSeleccionar
         * 2131231000.
         */
        public static final int elpIvFechaEliminacion = 2131231001;
        public static final int elpLLCategoria;
        /**
         * elpLLFechaEliminacion is a constant at 2131231003, and elpLayoutPrincipal follows at
         * 2131231004 because capital L ranks below lowercase a.
         */
        public static final int elpLLFechaEliminacion = 2131231003;
        public static final int elpLayoutPrincipal;
        public static final int elpTvCategoria;
        /**
         * elpTvFechaEliminacion (2131231006) shares its ending with the two elp constants above,
         * but it is a blank final stored by the static block.
         */
        public static final int elpTvFechaEliminacion;
        public static final int elpTvNombreNota;
        /**
         * infoSegBtOk is 2131231054, between the constants info 2131231053 and italic 2131231055.
         * The bare prefix info comes first, and "inf" precedes "ita".
         */
        public static final int infoSegBtOk;
        /**
         * menuVentanaRVLista 2131231090 and menuVentanaTarjeta 2131231091 are followed by
         * menu_ayuda_comentarios_reporte 2131231092, since capital V ranks below underscore.
         */
        public static final int menuVentanaRVLista;
        public static final int menuVentanaTarjeta;
        /**
         * papeleraBtAtras is 2131231122, after the constant papeleraBarLayout 2131231121. The
         * papelera run ends at papeleraTvSinResultados 2131231137, just before parallax
         * 2131231138.
         */
        public static final int papeleraBtAtras;
        public static final int papeleraCLSeleccion;
        /**
         * papeleraDivisorVertical is a constant at 2131231125, as conDivisorVertical is at
         * 2131230924, while the papelera fields on either side are blank finals.
         */
        public static final int papeleraDivisorVertical = 2131231125;
        public static final int papeleraIvVacia;
        public static final int papeleraPBCargando;
        public static final int papeleraRVLista;
        public static final int papeleraSelBtCancelar;
        public static final int papeleraSelBtEliminar;
        public static final int papeleraSelBtRestaurar;
        public static final int papeleraSelTvInfo;
        /**
         * papeleraToolbar 2131231133 and papeleraToolbarTvTitulo 2131231134 come before
         * papeleraTvMensajeCargando 2131231135, since "Too" precedes "Tv" (o before v).
         */
        public static final int papeleraToolbar;
        public static final int papeleraToolbarTvTitulo;
        public static final int papeleraTvMensajeCargando;
        public static final int papeleraTvMensajeSinNotas;
        public static final int papeleraTvSinResultados;
        /**
         * patronBtAtras 2131231142 follows parent_matrix 2131231141 ("pa" then r before t). Blank
         * patron fields and patron constants alternate up to 2131231158.
         */
        public static final int patronBtAtras;
        public static final int patronBtFinalizar;
        public static final int patronLlRegistro;
        public static final int patronPLVista;
        public static final int patronTvMensaje;
        public static final int patronTvMensajeRestablecer;
        public static final int patronTvRegistroCorrecto;
        public static final int patronTvTitulo;
        /**
         * patronlClMensajeFinal is 2131231158, after patronTvTitulo 2131231157, because the
         * lowercase l after "patron" ranks above every capital letter.
         */
        public static final int patronlClMensajeFinal;
        /**
         * prinDrawerLayout 2131231160 and prinNavHeaderMenu 2131231161 come before
         * progress_circular 2131231162, since "pri" precedes "pro".
         */
        public static final int prinDrawerLayout;
        public static final int prinNavHeaderMenu;
        /**
         * recBtContinuarCodigo 2131231165 follows radio 2131231164. Within rec, Codigo precedes
         * Inicial and Correo follows Codigo ("Cod" before "Cor"), giving recEtCodigo 2131231167
         * and recEtCorreo 2131231168.
         */
        public static final int recBtContinuarCodigo;
        public static final int recBtContinuarInicial;
        public static final int recEtCodigo;
        public static final int recEtCorreo;
        public static final int recLLCodigo;
        public static final int recLLInicial;
        public static final int recMensajeInicial;
        public static final int recTILCodigo;
        public static final int recTILCorreo;
        public static final int recToolbar;
        /**
         * recTvMensajeReenvioCodigo 2131231178 and recTvMensajeVencerCodigo 2131231179 end the rec
         * names that have a capital after "rec".
         */
        public static final int recTvMensajeReenvioCodigo;
        public static final int recTvMensajeVencerCodigo;
        /**
         * recbBtFinalizar is 2131231180, after recTvMensajeVencerCodigo 2131231179, because
         * capital T ranks below lowercase b.
         */
        public static final int recbBtFinalizar;
        public static final int recbBtSeleccionarCuenta;
        /**
         * recbLayoutParte1 2131231186 and recbLayoutParte2 2131231187 fall between the constants
         * recbLayoutPadre 2131231185 and recbLayoutPrincipal 2131231188 ("Pad", "Par", "Pri").
         */
        public static final int recbLayoutParte1;
        public static final int recbLayoutParte2;
        public static final int recbPbCargando;
        public static final int recbRadioBDiario;
        public static final int recbRadioBSemanal;
        public static final int recbRadioGCopiaAuto;
        public static final int recbTvCuenta;
        public static final int recbTvDespues;
        /**
         * segBtAcceder is 2131231227, right after secScrollViewContenedor 2131231226 ("sec" before
         * "seg").
         */
        public static final int segBtAcceder;
        public static final int segBtCambiarTeclado;
        public static final int segBtHuella;
        public static final int segBtModoContrasena;
        public static final int segBtModoPatron;
        public static final int segBtMostrarContrasena;
        public static final int segCLCambioModo;
        public static final int segCLContrasenaAcceso;
        public static final int segCLEspera;
        public static final int segCLLogoAes;
        public static final int segClContenedorTip;
        public static final int segEtContrasenaAcceso;
        /**
         * segIvFondoModoSeleccionado is stored as 2131231239, and the constant segIvFondoTip takes
         * 2131231240 ("M" before "T").
         */
        public static final int segIvFondoModoSeleccionado;
        public static final int segIvLogo;
        public static final int segIvLogoAes;
        public static final int segLlPrincipal;
        public static final int segPLVista;
        public static final int segTILContrasenaAcceso;
        public static final int segTvMensajeContrasena;
        public static final int segTvMensajeHuella;
        public static final int segTvRecuperarCuenta;
        public static final int segTvTiempo;
        /**
         * segTvTitulo is 2131231254. The constant segTvTituloTip, which it prefixes, follows at
         * 2131231255, and select at 2131231256.
         */
        public static final int segTvTitulo;
        /**
         * suscripcionBtComprar is 2131231281, after submit_area 2131231280 ("sub" before "sus").
         * The constant suscripcionCLPrincipal 2131231282 comes next.
         */
        public static final int suscripcionBtComprar;
        public static final int suscripcionIndicadorPagina;
        public static final int suscripcionTvCancelar;
        public static final int suscripcionTvPrecio;
        public static final int suscripcionViewPager;
        /**
         * tbBtAcercade 2131231294 follows tag_transition_group 2131231293, since "ta" precedes
         * "tb".
         */
        public static final int tbBtAcercade;
        public static final int tbBtAtras;
        /**
         * tbTvTitulo is the last blank final, at 2131231296. The values carry on in the second
         * group with text 2131231297.
         */
        public static final int tbTvTitulo;

        /**
         * From ALT on, each field has its value in the declaration, so these are compile-time
         * constants usable as case labels and copied into callers. ALT's 2131230720 is the lowest
         * value in ViewIds. ALT through SYM take 2131230720 to 2131230727 because all-capital
         * names sort before any lowercase one, and CLInferior precedes CTRL since L precedes T.
         */
        public static final int ALT = 2131230720;
        public static final int CLInferior = 2131230721;
        public static final int CLSuperior = 2131230722;
        public static final int CTRL = 2131230723;
        public static final int FUNCTION = 2131230724;
        public static final int META = 2131230725;
        public static final int SHIFT = 2131230726;
        public static final int SYM = 2131230727;
        /**
         * action0 is 2131230745, one below action_align_center 2131230746, because a digit ranks
         * below underscore.
         */
        public static final int action0 = 2131230745;
        public static final int action_align_center = 2131230746;
        public static final int action_align_justify = 2131230747;
        public static final int action_align_left = 2131230748;
        public static final int action_align_right = 2131230749;
        /**
         * action_bar 2131230750 is a prefix of the six action_bar_ names after it, which take
         * 2131230751 to 2131230756.
         */
        public static final int action_bar = 2131230750;
        public static final int action_bar_activity_content = 2131230751;
        public static final int action_bar_container = 2131230752;
        public static final int action_bar_root = 2131230753;
        public static final int action_bar_spinner = 2131230754;
        public static final int action_bar_subtitle = 2131230755;
        public static final int action_bar_title = 2131230756;
        public static final int action_bold = 2131230757;
        public static final int action_colors = 2131230758;
        public static final int action_container = 2131230759;
        public static final int action_context_bar = 2131230760;
        public static final int action_divider = 2131230761;
        /**
         * action_heading1 to action_heading6 take 2131230762 to 2131230767, with the final digit
         * deciding the order.
         */
        public static final int action_heading1 = 2131230762;
        public static final int action_heading2 = 2131230763;
        public static final int action_heading3 = 2131230764;
        public static final int action_heading4 = 2131230765;
        public static final int action_heading5 = 2131230766;
        public static final int action_heading6 = 2131230767;
        public static final int action_image = 2131230768;
        public static final int action_indent = 2131230769;
        public static final int action_insert_bullets = 2131230770;
        public static final int action_insert_checkbox = 2131230771;
        public static final int action_insert_numbers = 2131230772;
        public static final int action_insert_separator = 2131230773;
        public static final int action_insert_table = 2131230774;
        public static final int action_italic = 2131230775;
        public static final int action_menu_divider = 2131230776;
        public static final int action_menu_presenter = 2131230777;
        public static final int action_mode_bar = 2131230778;
        public static final int action_mode_bar_stub = 2131230779;
        public static final int action_mode_close_button = 2131230780;
        public static final int action_outdent = 2131230781;
        public static final int action_redo = 2131230782;
        public static final int action_strikethrough = 2131230783;
        public static final int action_subscript = 2131230784;
        public static final int action_superscript = 2131230785;
        public static final int action_text = 2131230786;
        public static final int action_underline = 2131230787;
        public static final int action_undo = 2131230788;
        /**
         * actions 2131230789 follows action_undo 2131230788, because underscore ranks below
         * lowercase s.
         */
        public static final int actions = 2131230789;
        /**
         * activity_chooser_view_content is 2131230792, after the two blank activityAyudaEditor
         * fields at 2131230790 and 2131230791.
         */
        public static final int activity_chooser_view_content = 2131230792;
        public static final int add = 2131230793;
        public static final int adjust_height = 2131230794;
        public static final int adjust_width = 2131230795;
        /**
         * adminPremiumBarLayout 2131230796 is a constant, while the next three adminPremium
         * values, 2131230797 to 2131230799, belong to blank finals in the first group.
         */
        public static final int adminPremiumBarLayout = 2131230796;
        public static final int adminPremiumLLContenido = 2131230800;
        public static final int adminPremiumToolbar = 2131230801;
        public static final int adminPremiumToolbarTvTitulo = 2131230802;
        /**
         * alertTitle 2131230805 follows adminPremiumTvSuscriptorDesde 2131230804, since "ad"
         * precedes "al".
         */
        public static final int alertTitle = 2131230805;
        public static final int alignBounds = 2131230806;
        public static final int alignMargins = 2131230807;
        public static final int all = 2131230808;
        public static final int always = 2131230809;
        public static final int araClContrasena = 2131230815;
        public static final int araClFinal4 = 2131230817;
        public static final int araIvArroba = 2131230821;
        public static final int araIvCandado = 2131230822;
        public static final int araIvIconoPatron = 2131230823;
        public static final int araLayoutprincipal = 2131230825;
        public static final int araScrollView = 2131230828;
        public static final int araScrollViewContenedor = 2131230829;
        /**
         * async 2131230838 follows araTvTerminosLicencia 2131230837. auto 2131230839 and ayuda
         * 2131230840 come next by their second letters s, u and y.
         */
        public static final int async = 2131230838;
        public static final int auto = 2131230839;
        /**
         * ayuda 2131230840 is the prefix of the ayuda names after it, starting with the blank
         * ayudaBtAnterior at 2131230841.
         */
        public static final int ayuda = 2131230840;
        public static final int ayudaCLPrincipal = 2131230844;
        public static final int ayudaCentral = 2131230845;
        public static final int ayudaInferior = 2131230847;
        public static final int ayudaRichView = 2131230849;
        public static final int ayudaSuperior = 2131230850;
        public static final int backmBarLayout = 2131230854;
        public static final int backmIvLocal = 2131230857;
        public static final int backmIvNube = 2131230858;
        public static final int backmLayoutContenido = 2131230859;
        public static final int backmLayoutImgLocal = 2131230860;
        public static final int backmLayoutImgNube = 2131230861;
        public static final int backmLayoutLocalContenido = 2131230863;
        public static final int backmLayoutNubeContenido = 2131230866;
        public static final int backmScrollView = 2131230873;
        public static final int backmSeparador1 = 2131230874;
        public static final int backmSeparador2 = 2131230875;
        public static final int backmSeparador3 = 2131230876;
        public static final int backmToolbar = 2131230877;
        public static final int backmToolbarTvTitulo = 2131230878;
        public static final int backmTvCopiaAuto = 2131230880;
        public static final int backmTvLocalDescripcion = 2131230884;
        public static final int backmTvLocalTitulo = 2131230885;
        public static final int backmTvNubeDescripcion = 2131230888;
        public static final int backmTvNubeTitulo = 2131230890;
        /**
         * basic is 2131230894, one above backmTvUltimaCopia 2131230893.
         */
        public static final int basic = 2131230894;
        public static final int beginning = 2131230895;
        public static final int blocking = 2131230896;
        public static final int bottom = 2131230897;
        public static final int browser_actions_header_text = 2131230898;
        public static final int browser_actions_menu_item_icon = 2131230899;
        public static final int browser_actions_menu_item_text = 2131230900;
        public static final int browser_actions_menu_items = 2131230901;
        public static final int browser_actions_menu_view = 2131230902;
        /**
         * btCancelReplace 2131230903 and btReplaceFile 2131230904 sit between
         * browser_actions_menu_view 2131230902 ("br" before "bt") and buttonPanel 2131230905.
         */
        public static final int btCancelReplace = 2131230903;
        public static final int btReplaceFile = 2131230904;
        public static final int buttonPanel = 2131230905;
        /**
         * calificarIvFondo is a constant at 2131230907, while calificarBtAPlayStore 2131230906 and
         * calificarLlAPlayStore 2131230908 are blank finals.
         */
        public static final int calificarIvFondo = 2131230907;
        public static final int calificarTvMensaje = 2131230909;
        public static final int cancel = 2131230912;
        public static final int cancel_action = 2131230913;
        public static final int center = 2131230914;
        public static final int center_horizontal = 2131230915;
        public static final int center_vertical = 2131230916;
        public static final int chains = 2131230917;
        public static final int checkbox = 2131230918;
        public static final int chronometer = 2131230919;
        public static final int clip_horizontal = 2131230920;
        public static final int clip_vertical = 2131230921;
        public static final int collapseActionView = 2131230922;
        public static final int container = 2131230934;
        public static final int contentPanel = 2131230935;
        public static final int coordinator = 2131230936;
        public static final int custom = 2131230937;
        public static final int customPanel = 2131230938;
        public static final int dark = 2131230939;
        public static final int decor_content_parent = 2131230940;
        public static final int default_activity_button = 2131230941;
        public static final int design_bottom_sheet = 2131230942;
        public static final int design_menu_item_action_area = 2131230943;
        public static final int design_menu_item_action_area_stub = 2131230944;
        public static final int design_menu_item_text = 2131230945;
        public static final int design_navigation_view = 2131230946;
        /**
         * dir_path 2131230947 and dir_select 2131230948 come before disableHome 2131230949,
         * because underscore ranks below lowercase s.
         */
        public static final int dir_path = 2131230947;
        public static final int dir_select = 2131230948;
        public static final int disableHome = 2131230949;
        public static final int dname = 2131230951;
        public static final int edit_query = 2131230954;
        /**
         * editor 2131230955 prefixes the many editor names that follow, up to
         * editorTvResultadosBusqueda 2131230984.
         */
        public static final int editor = 2131230955;
        public static final int editorBackColor = 2131230956;
        /**
         * editorRootView, at 2131230981, is the one constant among the blank editor fields from
         * 2131230957 to 2131230984.
         */
        public static final int editorRootView = 2131230981;
        public static final int elcDivisor1 = 2131230985;
        public static final int elementoMenuVentanaLL = 2131230990;
        public static final int end = 2131231008;
        public static final int end_padder = 2131231009;
        public static final int enterAlways = 2131231010;
        public static final int enterAlwaysCollapsed = 2131231011;
        /**
         * etFilename is 2131231012, between enterAlwaysCollapsed 2131231011 and exitUntilCollapsed
         * 2131231013 ("en", "et", "ex").
         */
        public static final int etFilename = 2131231012;
        public static final int exitUntilCollapsed = 2131231013;
        public static final int expand_activities_button = 2131231014;
        public static final int expanded_menu = 2131231015;
        public static final int fileList = 2131231016;
        public static final int file_dir_select = 2131231017;
        public static final int file_mark = 2131231018;
        public static final int file_select = 2131231019;
        public static final int filenameLayout = 2131231020;
        public static final int fill = 2131231021;
        public static final int fill_horizontal = 2131231022;
        public static final int fill_vertical = 2131231023;
        public static final int fixed = 2131231024;
        /**
         * flechaInferior 2131231025 and flechaSuperior 2131231026 follow fixed 2131231024. fname
         * 2131231027 comes next, because "fl" precedes "fn".
         */
        public static final int flechaInferior = 2131231025;
        public static final int flechaSuperior = 2131231026;
        public static final int fname = 2131231027;
        public static final int footer = 2131231028;
        public static final int forever = 2131231029;
        public static final int ftype = 2131231030;
        public static final int ghost_view = 2131231031;
        public static final int guideline = 2131231032;
        public static final int guidelineHorizontal = 2131231033;
        public static final int guidelineSeparadorHorizontal = 2131231034;
        public static final int guidelineVerticalFin = 2131231035;
        public static final int guidelineVerticalInicio = 2131231036;
        public static final int header = 2131231037;
        public static final int height_bias = 2131231038;
        public static final int home = 2131231039;
        public static final int homeAsUp = 2131231040;
        public static final int horizontal = 2131231041;
        public static final int hsvButtons = 2131231042;
        public static final int hsvColors = 2131231043;
        public static final int ibtHideColorsPalette = 2131231044;
        public static final int icon = 2131231045;
        public static final int icon_group = 2131231046;
        public static final int icon_only = 2131231047;
        public static final int ifRoom = 2131231048;
        public static final int image = 2131231049;
        public static final int imageView = 2131231050;
        public static final int image_type = 2131231051;
        public static final int imagenScroll = 2131231052;
        /**
         * info is 2131231053. The blank infoSegBtOk takes 2131231054, since a prefix sorts before
         * its extensions.
         */
        public static final int info = 2131231053;
        public static final int italic = 2131231055;
        public static final int item_touch_helper_previous_elevation = 2131231056;
        public static final int largeLabel = 2131231057;
        public static final int layoutColors = 2131231058;
        public static final int layoutColorsPalette = 2131231059;
        public static final int layoutReplace = 2131231060;
        public static final int layout_fixed_buttons = 2131231061;
        public static final int left = 2131231062;
        public static final int light = 2131231063;
        public static final int line1 = 2131231064;
        public static final int line3 = 2131231065;
        public static final int linearLayout = 2131231066;
        public static final int linear_layout_buttons = 2131231067;
        public static final int listMode = 2131231068;
        public static final int list_item = 2131231069;
        public static final int masked = 2131231070;
        /**
         * meAdminBackup is 2131231071, between masked 2131231070 and media_actions 2131231072,
         * because capital A ranks below lowercase d.
         */
        public static final int meAdminBackup = 2131231071;
        public static final int media_actions = 2131231072;
        /**
         * The men names take 2131231073 to 2131231086. menuAyuda comes after them at 2131231087,
         * because capital S ranks below lowercase u.
         */
        public static final int menAcercade = 2131231073;
        public static final int menAdministrarPremium = 2131231074;
        public static final int menAjustes = 2131231075;
        public static final int menCalificarApp = 2131231076;
        public static final int menCompartirApp = 2131231077;
        public static final int menCuenta = 2131231078;
        public static final int menEnviarComentarios = 2131231079;
        public static final int menNuevaNota = 2131231080;
        public static final int menOrdenarPor = 2131231081;
        public static final int menPapelera = 2131231082;
        public static final int menPremium = 2131231083;
        public static final int menReportarProblema = 2131231084;
        public static final int menSeleccionMultiple = 2131231085;
        public static final int menSitioWeb = 2131231086;
        /**
         * menuAyuda 2131231087 and menuVentanaCL 2131231088 precede menuVentanaLL 2131231089. The
         * blank menuVentanaRVLista and menuVentanaTarjeta continue at 2131231090 and 2131231091.
         */
        public static final int menuAyuda = 2131231087;
        public static final int menuVentanaCL = 2131231088;
        public static final int menuVentanaLL = 2131231089;
        /**
         * menu_ayuda_comentarios_reporte is 2131231092. The menu_ names run to menu_sitio_web
         * 2131231096, after every menuV name because underscore ranks above capitals.
         */
        public static final int menu_ayuda_comentarios_reporte = 2131231092;
        public static final int menu_calificar_compartir = 2131231093;
        public static final int menu_grupo_premium = 2131231094;
        public static final int menu_principal = 2131231095;
        public static final int menu_sitio_web = 2131231096;
        public static final int message = 2131231097;
        public static final int middle = 2131231098;
        public static final int mini = 2131231099;
        public static final int multi_mode = 2131231100;
        public static final int multiply = 2131231101;
        public static final int navigation_header_container = 2131231102;
        public static final int never = 2131231103;
        /**
         * nhpFondo 2131231104 follows never 2131231103 ("ne" before "nh"). The nhp run ends at
         * nhpTvUltimaFechaCorrecta 2131231112, before none 2131231113.
         */
        public static final int nhpFondo = 2131231104;
        public static final int nhpIvLogo = 2131231105;
        public static final int nhpIvNube = 2131231106;
        public static final int nhpIvPremium = 2131231107;
        public static final int nhpLayoutDatos = 2131231108;
        public static final int nhpLayoutNube = 2131231109;
        public static final int nhpTvCorreo = 2131231110;
        public static final int nhpTvTitulo = 2131231111;
        public static final int nhpTvUltimaFechaCorrecta = 2131231112;
        public static final int none = 2131231113;
        public static final int normal = 2131231114;
        public static final int notification_background = 2131231115;
        public static final int notification_main_column = 2131231116;
        public static final int notification_main_column_container = 2131231117;
        public static final int npTextSize = 2131231118;
        public static final int oval = 2131231119;
        public static final int packed = 2131231120;
        /**
         * papeleraBarLayout 2131231121 follows packed 2131231120, and it precedes the blank
         * papeleraBtAtras 2131231122.
         */
        public static final int papeleraBarLayout = 2131231121;
        public static final int papeleraCLContenido = 2131231123;
        public static final int parallax = 2131231138;
        public static final int parent = 2131231139;
        public static final int parentPanel = 2131231140;
        public static final int parent_matrix = 2131231141;
        /**
         * patronIvCorrecto (2131231144) and patronIvLogoCandado (2131231145) are constants placed
         * between the blank patronBtFinalizar 2131231143 and patronLlRegistro 2131231149.
         */
        public static final int patronIvCorrecto = 2131231144;
        public static final int patronIvLogoCandado = 2131231145;
        public static final int patronLlBarraSuperior = 2131231146;
        public static final int patronLlMensajeInterno = 2131231147;
        public static final int patronLlPrincipal = 2131231148;
        public static final int patronSeparador = 2131231151;
        public static final int patronSvMensaje = 2131231152;
        public static final int patronTvMensajeFinal = 2131231154;
        /**
         * pin is 2131231159, one above the blank patronlClMensajeFinal 2131231158.
         */
        public static final int pin = 2131231159;
        public static final int progress_circular = 2131231162;
        public static final int progress_horizontal = 2131231163;
        public static final int radio = 2131231164;
        /**
         * recMensajeCodigo is a constant at 2131231171, between the blank recLLInicial 2131231170
         * and recMensajeInicial 2131231172 ("Cod" before "Ini").
         */
        public static final int recMensajeCodigo = 2131231171;
        public static final int recScrollView = 2131231173;
        public static final int recScrollViewContenedor = 2131231174;
        /**
         * recbIvDrive 2131231182 and recbIvNube 2131231183 follow the blank
         * recbBtSeleccionarCuenta 2131231181 ("D" before "N").
         */
        public static final int recbIvDrive = 2131231182;
        public static final int recbIvNube = 2131231183;
        public static final int recbLayoutConfigurar = 2131231184;
        public static final int recbLayoutPadre = 2131231185;
        public static final int recbLayoutPrincipal = 2131231188;
        public static final int recbScrollView = 2131231193;
        public static final int recbTvCopiaSeg1 = 2131231194;
        public static final int recbTvCopiaSeg2 = 2131231195;
        public static final int recbTvMensajeFinal = 2131231198;
        public static final int recbTvMensajeInicial = 2131231199;
        public static final int recbTvSeleccionarCuenta = 2131231200;
        public static final int recbTvSeleccionarFrecuencia = 2131231201;
        /**
         * rectangle is 2131231202. It follows every recb name, ending with
         * recbTvSeleccionarFrecuencia 2131231201, since b ranks below t.
         */
        public static final int rectangle = 2131231202;
        public static final int right = 2131231203;
        public static final int right_icon = 2131231204;
        public static final int right_side = 2131231205;
        public static final int save_image_matrix = 2131231206;
        public static final int save_non_transition_alpha = 2131231207;
        public static final int save_scale_type = 2131231208;
        public static final int screen = 2131231209;
        public static final int scroll = 2131231210;
        public static final int scrollIndicatorDown = 2131231211;
        public static final int scrollIndicatorUp = 2131231212;
        public static final int scrollView = 2131231213;
        public static final int scrollable = 2131231214;
        /**
         * The ten search_ names take 2131231215 to 2131231224. secScrollView follows at 2131231225
         * because "sea" precedes "sec".
         */
        public static final int search_badge = 2131231215;
        public static final int search_bar = 2131231216;
        public static final int search_button = 2131231217;
        public static final int search_close_btn = 2131231218;
        public static final int search_edit_frame = 2131231219;
        public static final int search_go_btn = 2131231220;
        public static final int search_mag_icon = 2131231221;
        public static final int search_plate = 2131231222;
        public static final int search_src_text = 2131231223;
        public static final int search_voice_btn = 2131231224;
        public static final int secScrollView = 2131231225;
        public static final int secScrollViewContenedor = 2131231226;
        /**
         * segIvFondoTip is a constant at 2131231240, one above the blank
         * segIvFondoModoSeleccionado 2131231239.
         */
        public static final int segIvFondoTip = 2131231240;
        public static final int segIvReloj = 2131231243;
        public static final int segTvFocoTip = 2131231247;
        public static final int segTvMensajeEspera = 2131231249;
        public static final int segTvMensajeTip = 2131231251;
        public static final int segTvTituloTip = 2131231255;
        /**
         * select 2131231256 prefixes select_dialog_listview 2131231257, and separator 2131231258
         * follows because "sel" precedes "sep".
         */
        public static final int select = 2131231256;
        public static final int select_dialog_listview = 2131231257;
        public static final int separator = 2131231258;
        public static final int shortcut = 2131231259;
        public static final int showCustom = 2131231260;
        public static final int showHome = 2131231261;
        public static final int showTitle = 2131231262;
        public static final int single_mode = 2131231263;
        public static final int smallLabel = 2131231264;
        public static final int snackbar_action = 2131231265;
        public static final int snackbar_text = 2131231266;
        public static final int snap = 2131231267;
        public static final int spacer = 2131231268;
        public static final int split_action_bar = 2131231269;
        public static final int spread = 2131231270;
        public static final int spread_inside = 2131231271;
        public static final int square = 2131231272;
        public static final int src_atop = 2131231273;
        public static final int src_in = 2131231274;
        public static final int src_over = 2131231275;
        public static final int standard = 2131231276;
        public static final int start = 2131231277;
        public static final int status_bar_latest_event_content = 2131231278;
        public static final int submenuarrow = 2131231279;
        public static final int submit_area = 2131231280;
        /**
         * suscripcionCLPrincipal is a constant at 2131231282, between the blank
         * suscripcionBtComprar 2131231281 and suscripcionIndicadorPagina 2131231283.
         */
        public static final int suscripcionCLPrincipal = 2131231282;
        public static final int suscripcionSeparador = 2131231284;
        public static final int suscripcionSeparador2 = 2131231285;
        public static final int suscripcionTvSubtitulo = 2131231288;
        public static final int suscripcionTvTitulo = 2131231289;
        public static final int tILFileName = 2131231291;
        public static final int tabMode = 2131231292;
        public static final int tag_transition_group = 2131231293;
        public static final int text = 2131231297;
        public static final int text2 = 2131231298;
        public static final int textBackColor = 2131231299;
        public static final int textColor = 2131231300;
        public static final int textSpacerNoButtons = 2131231301;
        public static final int textSpacerNoTitle = 2131231302;
        public static final int textView = 2131231303;
        public static final int text_input_password_toggle = 2131231304;
        public static final int textinput_counter = 2131231305;
        public static final int textinput_error = 2131231306;
        public static final int time = 2131231307;
        /**
         * title is 2131231308. titleDividerNoCustom 2131231309 precedes title_template 2131231310
         * because capital D ranks below underscore.
         */
        public static final int title = 2131231308;
        public static final int titleDividerNoCustom = 2131231309;
        public static final int title_template = 2131231310;
        public static final int top = 2131231311;
        public static final int topPanel = 2131231312;
        public static final int touch_outside = 2131231313;
        public static final int transition_current_scene = 2131231314;
        public static final int transition_layout_save = 2131231315;
        public static final int transition_position = 2131231316;
        public static final int transition_scene_layoutid_cache = 2131231317;
        public static final int transition_transform = 2131231318;
        /**
         * uniform 2131231319 and up 2131231320 follow transition_transform 2131231318, since u
         * follows t.
         */
        public static final int uniform = 2131231319;
        public static final int up = 2131231320;
        public static final int useLogo = 2131231321;
        public static final int vertical = 2131231322;
        public static final int viewPagerTmp = 2131231323;
        public static final int view_offset_helper = 2131231324;
        public static final int visible = 2131231325;
        public static final int wide = 2131231326;
        public static final int width_bias = 2131231327;
        public static final int withText = 2131231328;
        public static final int wrap = 2131231329;
        /**
         * wrap_content holds the highest value, 2131231330. It sits one above wrap 2131231329, its
         * prefix.
         */
        public static final int wrap_content = 2131231330;

        static {
            // Runs once, when ViewIds is initialized, and stores the values of the 207 blank
            // finals declared above. JVM class initialization makes these stores visible to any
            // thread that reads the fields afterwards. No statement reads another field, so their
            // order does not affect the result, and plain literal stores like these do not throw.
            abpBtNuevaNota = 2131230728;
            abpCLPrincipal = 2131230729;
            abpToolbar = 2131230730;
            acercadeBtAtras = 2131230736;
            // acercadeLogoEmpresa gets 2131230738, one above the constant acercadeLogoCandado
            // 2131230737. Changing a value here reaches callers without recompiling them, while a
            // new value for 2131230737 only reaches callers once they are rebuilt.
            acercadeLogoEmpresa = 2131230738;
            acercadeNombreApp = 2131230739;
            acercadeSitoWeb = 2131230742;
            acercadeVersion = 2131230744;
            activityAyudaEditorBtContinuarHorizontal = 2131230790;
            activityAyudaEditorBtContinuarVertical = 2131230791;
            adminPremiumBtAtras = 2131230797;
            adminPremiumBtGooglePlay = 2131230798;
            adminPremiumBtSoporte = 2131230799;
            adminPremiumTvNumeroPedido = 2131230803;
            adminPremiumTvSuscriptorDesde = 2131230804;
            araBtContinuar = 2131230811;
            araBtContrasenasInfo = 2131230812;
            araBtCorreoInfo = 2131230813;
            araBtMostrarContrasena = 2131230814;
            araClCorreo = 2131230816;
            araEtContrasena = 2131230818;
            araEtContrasena2 = 2131230819;
            araEtCorreo = 2131230820;
            araIvLogoAes = 2131230824;
            araLlPatron = 2131230826;
            araPbNivelComplejidad = 2131230827;
            araToolbar = 2131230830;
            araTvMensajeContrasena = 2131230831;
            araTvMensajeCorreo = 2131230832;
            araTvMensajePrincipal = 2131230833;
            araTvMensajeRegistroPatron = 2131230834;
            araTvNivelComplejidad = 2131230835;
            araTvRegistrarPatron = 2131230836;
            araTvTerminosLicencia = 2131230837;
            ayudaBtAnterior = 2131230841;
            ayudaBtSalir = 2131230842;
            ayudaBtSiguiente = 2131230843;
            ayudaIndicadorPagina = 2131230846;
            ayudaPbCargando = 2131230848;
            ayudaTvCargando = 2131230851;
            ayudaTvInfoPagina = 2131230852;
            ayudaTvTitulo = 2131230853;
            backmBtAtras = 2131230855;
            backmBtSeleccionarCuenta = 2131230856;
            backmLayoutLocal = 2131230862;
            backmLayoutNube = 2131230864;
            backmLayoutNubeConfiguracion = 2131230865;
            backmLayoutPrincipal = 2131230867;
            backmPbEspera = 2131230868;
            backmRadioBDiario = 2131230869;
            backmRadioBNunca = 2131230870;
            backmRadioBSemanal = 2131230871;
            backmRadioGCopiaAuto = 2131230872;
            backmTvCambiarCuenta = 2131230879;
            backmTvCuenta = 2131230881;
            backmTvDescagarCopiaNube = 2131230882;
            backmTvGuardarCopiaLocal = 2131230883;
            backmTvMensajeSeleccionCuenta = 2131230886;
            backmTvMensajeServiciosGooglePlay = 2131230887;
            backmTvNubeMasInfo = 2131230889;
            backmTvRestaurarCopiaLocal = 2131230891;
            backmTvSubirCopiaNube = 2131230892;
            backmTvUltimaCopia = 2131230893;
            calificarBtAPlayStore = 2131230906;
            calificarLlAPlayStore = 2131230908;
            calificarTvNo = 2131230910;
            calificarTvOtroMomento = 2131230911;
            conCLSeleccion = 2131230923;
            conIvNota = 2131230925;
            conPBCargando = 2131230926;
            conRVLista = 2131230927;
            conSelBtCancelar = 2131230928;
            conSelBtEliminar = 2131230929;
            conSelTvInfo = 2131230930;
            conTvMensajeCargando = 2131230931;
            conTvMensajeSinNotas = 2131230932;
            conTvSinResultados = 2131230933;
            // dminPremiumIcono gets 2131230950, bounded by the constants disableHome 2131230949
            // and dname 2131230951.
            dminPremiumIcono = 2131230950;
            ecsIvImagen = 2131230952;
            ecsTvDescripcion = 2131230953;
            // The editor stores from 2131230957 to 2131230984 skip 2131230981. That value belongs
            // to the constant editorRootView in the second group.
            editorBarraBusqueda = 2131230957;
            editorBtAtras = 2131230958;
            editorBtBusquedaAtras = 2131230959;
            editorBtGuardarInfo = 2131230960;
            editorBtLimpiarBusqueda = 2131230961;
            editorBtLimpiarCategoria = 2131230962;
            editorBtLimpiarNombre = 2131230963;
            editorBtMenu = 2131230964;
            editorBtMenuFlotante = 2131230965;
            editorBtMostrarBarra = 2131230966;
            editorBtOcultarBarra = 2131230967;
            editorBtResultadoAnterior = 2131230968;
            editorBtSeleccionarCategoria = 2131230969;
            editorBtSiguienteResultado = 2131230970;
            editorCLBarra = 2131230971;
            editorClPrincipal = 2131230972;
            editorContenedorBotonesFlotantes = 2131230973;
            editorEtBusqueda = 2131230974;
            editorEtCategoria = 2131230975;
            editorEtNombreNota = 2131230976;
            editorFabEditarNota = 2131230977;
            editorLayoutFragmento = 2131230978;
            editorLayoutPublicidad = 2131230979;
            editorPbBusqueda = 2131230980;
            editorTvMensaje = 2131230982;
            editorTvMensajePublicidad = 2131230983;
            editorTvResultadosBusqueda = 2131230984;
            elcDivisor2 = 2131230986;
            elcTvCategoria = 2131230987;
            elementoMenuVentanaDivisor = 2131230988;
            elementoMenuVentanaIVImagen = 2131230989;
            elementoMenuVentanaTvTexto = 2131230991;
            elnBtMas = 2131230992;
            elnCBSeleccionar = 2131230993;
            elnLLCategoria = 2131230994;
            elnLayoutPrincipal = 2131230995;
            elnTvCategoria = 2131230996;
            elnTvNombreNota = 2131230997;
            elpBtEliminar = 2131230998;
            elpBtRestaurar = 2131230999;
            elpCBSeleccionar = 2131231000;
            elpLLCategoria = 2131231002;
            elpLayoutPrincipal = 2131231004;
            elpTvCategoria = 2131231005;
            elpTvFechaEliminacion = 2131231006;
            elpTvNombreNota = 2131231007;
            // infoSegBtOk gets 2131231054. This is the only store between 2131231008 and
            // 2131231090, because the second group covers all the values in that band, from end to
            // menuVentanaLL.
            infoSegBtOk = 2131231054;
            menuVentanaRVLista = 2131231090;
            menuVentanaTarjeta = 2131231091;
            papeleraBtAtras = 2131231122;
            papeleraCLSeleccion = 2131231124;
            papeleraIvVacia = 2131231126;
            papeleraPBCargando = 2131231127;
            papeleraRVLista = 2131231128;
            papeleraSelBtCancelar = 2131231129;
            papeleraSelBtEliminar = 2131231130;
            papeleraSelBtRestaurar = 2131231131;
            papeleraSelTvInfo = 2131231132;
            papeleraToolbar = 2131231133;
            papeleraToolbarTvTitulo = 2131231134;
            papeleraTvMensajeCargando = 2131231135;
            papeleraTvMensajeSinNotas = 2131231136;
            papeleraTvSinResultados = 2131231137;
            patronBtAtras = 2131231142;
            patronBtFinalizar = 2131231143;
            patronLlRegistro = 2131231149;
            patronPLVista = 2131231150;
            patronTvMensaje = 2131231153;
            patronTvMensajeRestablecer = 2131231155;
            patronTvRegistroCorrecto = 2131231156;
            patronTvTitulo = 2131231157;
            patronlClMensajeFinal = 2131231158;
            // prinDrawerLayout and prinNavHeaderMenu get 2131231160 and 2131231161, right after
            // pin 2131231159.
            prinDrawerLayout = 2131231160;
            prinNavHeaderMenu = 2131231161;
            recBtContinuarCodigo = 2131231165;
            recBtContinuarInicial = 2131231166;
            recEtCodigo = 2131231167;
            recEtCorreo = 2131231168;
            recLLCodigo = 2131231169;
            recLLInicial = 2131231170;
            recMensajeInicial = 2131231172;
            recTILCodigo = 2131231175;
            recTILCorreo = 2131231176;
            recToolbar = 2131231177;
            recTvMensajeReenvioCodigo = 2131231178;
            recTvMensajeVencerCodigo = 2131231179;
            recbBtFinalizar = 2131231180;
            recbBtSeleccionarCuenta = 2131231181;
            recbLayoutParte1 = 2131231186;
            recbLayoutParte2 = 2131231187;
            recbPbCargando = 2131231189;
            recbRadioBDiario = 2131231190;
            recbRadioBSemanal = 2131231191;
            recbRadioGCopiaAuto = 2131231192;
            recbTvCuenta = 2131231196;
            recbTvDespues = 2131231197;
            // The seg stores from 2131231227 to 2131231254 leave out 2131231240, the constant
            // segIvFondoTip.
            segBtAcceder = 2131231227;
            segBtCambiarTeclado = 2131231228;
            segBtHuella = 2131231229;
            segBtModoContrasena = 2131231230;
            segBtModoPatron = 2131231231;
            segBtMostrarContrasena = 2131231232;
            segCLCambioModo = 2131231233;
            segCLContrasenaAcceso = 2131231234;
            segCLEspera = 2131231235;
            segCLLogoAes = 2131231236;
            segClContenedorTip = 2131231237;
            segEtContrasenaAcceso = 2131231238;
            segIvFondoModoSeleccionado = 2131231239;
            segIvLogo = 2131231241;
            segIvLogoAes = 2131231242;
            segLlPrincipal = 2131231244;
            segPLVista = 2131231245;
            segTILContrasenaAcceso = 2131231246;
            segTvMensajeContrasena = 2131231248;
            segTvMensajeHuella = 2131231250;
            segTvRecuperarCuenta = 2131231252;
            segTvTiempo = 2131231253;
            segTvTitulo = 2131231254;
            // The suscripcion stores leave out 2131231282, 2131231284, 2131231285, 2131231288 and
            // 2131231289, which are the five suscripcion constants in the second group.
            suscripcionBtComprar = 2131231281;
            suscripcionIndicadorPagina = 2131231283;
            suscripcionTvCancelar = 2131231286;
            suscripcionTvPrecio = 2131231287;
            suscripcionViewPager = 2131231290;
            tbBtAcercade = 2131231294;
            tbBtAtras = 2131231295;
            // This is the last store, with the highest value of any blank final, 2131231296. Once
            // it completes, ViewIds initialization finishes and readers of the blank fields see
            // the stored values.
            tbTvTitulo = 2131231296;
        }
    }
}
