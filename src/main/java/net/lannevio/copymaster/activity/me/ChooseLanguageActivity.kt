/*
 * Lets the user switch the app language among simplified Chinese, traditional Chinese and English.
 * initData checks the radio button for the stored language code before attaching the change
 * listener, so that first check switches nothing. A later change applies the chosen locale through
 * LocaleUtils and restarts MainActivity in a fresh task.
 */
package net.lannevio.copymaster.activity.me

import android.content.Context
import android.content.Intent
import android.widget.ImageView
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView
import net.lannevio.copymaster.AppResources.ViewIds
import net.lannevio.copymaster.activity.MainActivity
import net.lannevio.copymaster.basic.BaseActivity
import net.lannevio.copymaster.helpers.LocaleUtils
import net.lannevio.copymaster.helpers.PreferenceDelegate
import net.lannevio.marketmaster.appdemo2.R
import java.util.Locale

/**
 * 切换语言
 */
class ChooseLanguageActivity : BaseActivity() {

    /**
     * Language code read through PreferenceDelegate under "LANGUAGE_TYPE", falling back to "SC";
     * the codes used here are "SC", "TC" and "EN".
     */
    private val langType by PreferenceDelegate<String>(
            "LANGUAGE_TYPE",
            "SC")

    companion object {
        fun start(context: Context) {
            context.startActivity(Intent(context, ChooseLanguageActivity::class.java))
        }
    }

    override fun initData() {
        findViewById<RadioGroup>(ViewIds.choose_lang).apply {
            // Relies on the group's child order: index 0 is simplified, 1 traditional, 2 English;
            // any other code selects index 0.
            val index = when (langType) {
                "TC" -> 1
                "EN" -> 2
                else -> 0
            }
            (getChildAt(index) as RadioButton).isChecked = true
        }

        // 监听改变
        findViewById<RadioGroup>(ViewIds.choose_lang).setOnCheckedChangeListener { _, checkedId ->
            when(checkedId){
                // Each choice passes a Locale together with its matching code; ids outside these
                // three do nothing.
                R.id.choose_lang_cn -> changeLanguage(Locale.SIMPLIFIED_CHINESE,"SC")
                R.id.choose_lang_tw -> changeLanguage(Locale.TRADITIONAL_CHINESE,"TC")
                R.id.choose_lang_en -> changeLanguage(Locale.ENGLISH,"EN")
            }
        }
    }

    override fun initView() {
        findViewById<TextView>(ViewIds.top_bar_title).text = getString(R.string.language_settings)
        findViewById<ImageView>(ViewIds.top_bar_back).setOnClickListener { finish() }
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_choose_lang
    }

    private fun changeLanguage(locale: Locale,langType:String) {
        LocaleUtils.applyLocale(this, locale,langType)
        startActivity(Intent(this@ChooseLanguageActivity, MainActivity::class.java).apply {
            // CLEAR_TASK with NEW_TASK drops every activity in the current task, so all screens
            // are rebuilt under the new locale instead of keeping old text.
            flags = Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK
        })
        finish()
    }

}
