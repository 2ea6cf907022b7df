package app.statement

import com.coui.appcompat.statement.COUIUserStatementDialog

/**
 * Mutable slot for the dialog; it stays null until one is assigned.
 */
internal class StatementDialogHolder {
    var dialog: COUIUserStatementDialog? = null
}
