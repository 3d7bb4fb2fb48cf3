/*
 * Holds app-wide constants in one companion object: integer codes, string keys, relative request
 * paths, a version name and page URLs built from the current host. The const vals are compile-time
 * values that are copied into each caller. The URL vars are plain properties computed from
 * App.instance.currentHost when the class is initialized, so App.instance must be ready before any
 * of them is first read. Because they are vars, code can reassign them; they do not follow later
 * host changes on their own.
 */
package net.lannevio.copymaster.basic

class AppConstants {

    companion object {

        /**
         * Every CODE_ constant holds exactly the number in its name, so changing a value without
         * renaming it leaves a misleading name.
         */
        const val CODE_34 = 34
        const val CODE_130 = 130
        const val CODE_48 = 48
        const val CODE_49 = 49
        const val CODE_50 = 50
        const val CODE_51 = 51
        const val CODE_52 = 52
        const val CODE_53 = 53
        const val CODE_54 = 54
        const val CODE_55 = 55
        const val CODE_56 = 56
        const val CODE_57 = 57
        const val CODE_144 = 144
        const val CODE_164 = 164

        /**
         * Each key's text is the constant's own name without the _KEY suffix.
         */
        const val CHART_FULL_METAL_KEY = "CHART_FULL_METAL"
        const val CHART_FULL_TYPE_KEY = "CHART_FULL_TYPE"
        const val CHART_FULL_INDEX_KEY = "CHART_FULL_INDEX"
        const val CHART_FULL_SUBINDEX_KEY = "CHART_FULL_SUBINDEX"
        const val CHART_FULL_SCALE_KEY = "CHART_FULL_SCALE"

        const val LISTED_FILTER_BALANCE_KEY = "LISTED_FILTER_BALANCE"
        const val LISTED_FILTER_WIN_RATE_KEY = "LISTED_FILTER_WIN_RATE"
        const val LISTED_FILTER_HUI_CHE_KEY = "LISTED_FILTER_HUI_CHE"
        const val LISTED_FILTER_WEEKS_KEY = "LISTED_FILTER_WEEKS"
        const val CAPITAL_TYPE_KEY = "CAPITAL_TYPE"

        const val CODE_64 = 64
        const val CODE_65 = 65
        const val CODE_66 = 66
        /**
         * Hard-coded text; nothing in this class ties it to the build's own version, so it has to
         * be kept in step by hand.
         */
        const val VERSION_NAME = "2.3.47" //版本名

        const val CODE_67 = 67
        const val CODE_68 = 68
        const val CODE_69 = 69
        const val CODE_70 = 70
        const val CODE_71 = 71
        const val CODE_72 = 72
        const val CODE_80 = 80
        const val CODE_81 = 81


        const val CODE_82 = 82
        const val CODE_83 = 83
        const val CODE_84 = 84
        const val CODE_85 = 85
        const val CODE_86 = 86
        /**
         * Both account-balance paths are relative and end in '?', so a caller puts a host in front
         * and the query parameters after; the demo and live paths differ only in their first
         * segment.
         */
        const val DEMO_ACCOUNT_BALANCE_PATH = "demo/accountbalance.asp?"
        const val CODE_96 = 96
        const val ACCOUNT_BALANCE_PATH = "web/accountbalance.asp?"
        const val CODE_97 = 97
        const val CODE_5 = 5
        const val CODE_98 = 98
        const val CODE_6 = 6
        const val CODE_99 = 99
        const val CODE_7 = 7
        const val CODE_100 = 100
        const val CODE_8 = 8
        const val CODE_112 = 112
        const val CODE_9 = 9
        const val CODE_113 = 113
        const val CODE_10 = 10
        const val CODE_114 = 114
        const val CODE_11 = 11
        const val CODE_115 = 115
        const val CODE_17 = 17
        const val CODE_116 = 116
        const val CODE_18 = 18
        const val CODE_117 = 117
        const val CODE_19 = 19
        const val CODE_128 = 128
        const val CODE_21 = 21
        const val CODE_129 = 129

        /**
         * Each suffix has no leading slash, so currentHost must end with one: a host of "X/" gives
         * "X/view/positionRatio". teacherUrl itself ends in '/', so a further segment is appended
         * to it.
         */
        var positionRatioUrl =
            App.instance.currentHost + "view/positionRatio"
        var chatServiceUrl =
            App.instance.currentHost + "view/chatService"
        var chatUrl =
            App.instance.currentHost + "view/chat"
        var teacherUrl =
            App.instance.currentHost + "view/teacher/"
        var aboutUsTitleUrl =
            App.instance.currentHost + "companyInfo/aboutUsTitle"
        var aboutUsUrl =
            App.instance.currentHost + "companyInfoHTML/aboutUs"
        var contactUsUrl =
            App.instance.currentHost + "companyInfo/getContactUs"
        var followerTermsUrl =
            App.instance.currentHost + "companyInfo/followerTerms"
        var privacyTermsTitleUrl =
            App.instance.currentHost + "companyInfo/privacyTermsTitle"
        var privacyTermsUrl =
            App.instance.currentHost + "companyInfoHTML/privacyTerms"
        var demoAccTermsTitleUrl =
            App.instance.currentHost + "companyInfo/demoAccTermsTitle"
        var demoAccTermsUrl =
            App.instance.currentHost + "companyInfoHTML/demoAccTerms"
    }
}
