/*
 * Immutable description of one switch: its starting state, whether it can be toggled, an optional
 * label and an optional group, built either from SwitchSettings or from explicit values.
 */
package ui.switches

import ui.config.SwitchSettings
import ui.groups.SwitchGroup

class SwitchItem {
    val initialStatus: Boolean
    val isEnabled:Boolean
    val label:String?
    val group:SwitchGroup?
    constructor(switchSettings: SwitchSettings, group: SwitchGroup?){
        this.initialStatus=switchSettings.currentValue
        // SwitchSettings stores disabled, so it is inverted into isEnabled.
        this.isEnabled=!switchSettings.disabled
        this.label=switchSettings.label
        this.group=group
    }
    constructor(initialStatus: Boolean,enabled:Boolean
                ,group:SwitchGroup?, label:String?=null) {
        this.initialStatus=initialStatus
        this.isEnabled=enabled
        this.label=label
        this.group=group
    }
}
