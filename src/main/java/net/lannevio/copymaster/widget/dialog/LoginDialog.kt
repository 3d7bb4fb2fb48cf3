package net.lannevio.copymaster.widget.dialog

import android.content.Context

/** The prompt shown where a screen needs a login: log in, or register. */
class LoginDialog(context: Context) : HintOfLoveDialog(context)
