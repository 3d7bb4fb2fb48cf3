/*
 * Shows a dialog at 90% of the screen width with a login button and, depending on an app-wide
 * flag, a register button. Each button first closes the dialog and then starts its activity with
 * the dialog's context.
 */
package net.lannevio.copymaster.widget.dialog

import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.TextView
import net.lannevio.copymaster.AppResources
import net.lannevio.copymaster.activity.LogInActivity
import net.lannevio.copymaster.activity.web.RegisterActivity
import net.lannevio.copymaster.basic.App
import net.lannevio.marketmaster.appdemo2.R

open class HintOfLoveDialog(context: Context) : IDialog(context) {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_hint_of_love)

        // Dismissing first keeps the dialog from staying over the activity that is opened next.
        findViewById<TextView>(AppResources.ViewIds.dialog_hol_reg).setOnClickListener {
            dismiss()
            RegisterActivity.start(context)
        }

        // The register button is visible only while App.allowStopOrder is true. The flag is read
        // once, when the dialog is created.
        if (App.getInstance().allowStopOrder){
            findViewById<TextView>(AppResources.ViewIds.dialog_hol_reg).visibility = View.VISIBLE
        }else{
            findViewById<TextView>(AppResources.ViewIds.dialog_hol_reg).visibility = View.GONE
        }

        findViewById<TextView>(AppResources.ViewIds.dialog_hol_login).setOnClickListener {
            dismiss()
            // Passes 1 as the second argument to LogInActivity.start.
            LogInActivity.start(context, 1)
        }

        setWidthRatio(0.9f)

    }

}
