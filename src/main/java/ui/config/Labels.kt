package ui.config

data class GeneralLabels(val acceptAll: String, val denyAll: String)

data class ServiceLabels(val title: String = "")

data class ButtonLabels(val acceptAll: String, val denyAll: String, val moreOptions: String, val save: String)

data class AriaLabels(val closeButton: String = "")

data class UiLabels(
    val general: GeneralLabels,
    val service: ServiceLabels,
    val buttons: ButtonLabels,
    val links: List<LinkConfig>?,
    val ariaLabels: AriaLabels,
)
