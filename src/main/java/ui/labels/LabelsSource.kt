package ui.labels

import ui.config.AriaLabels
import ui.config.GeneralLabels
import ui.config.ServiceLabels

interface LabelsSource {
    val general: GeneralLabels
    val service: ServiceLabels
    val ariaLabels: AriaLabels
}
