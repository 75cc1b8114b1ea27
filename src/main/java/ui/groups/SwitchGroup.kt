package ui.groups

/**
 * The switches of one category: the category's id and its services' switches.
 */
class SwitchGroup(val id: String)
