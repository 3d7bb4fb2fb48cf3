package net.lannevio.copymaster.basic

/**
 * Settings of the trade connection that the first commit kept encoded under unrelated names. They
 * are read from system properties; the defaults are the keys of the stand-in trade server
 * (stubs/, README).
 */
class Constants {
    companion object {
        /** 1 when live accounts log in to the configured live servers. */
        val aboutUsHtmlUrl: Int
            get() = Integer.getInteger("copymaster.liveServers", 1)

        /** The AES IV of the trade messages, as hex text. */
        val positionRatioUrl: String
            get() = System.getProperty("copymaster.messageKeyIV", "a1b2c3d4e5f60718")

        /** The secret that signs deals, as hex text. */
        val followerTermsUrl: String
            get() = System.getProperty("copymaster.tradeKey", "737475622d74726164652d6b6579")

        /** The AES secret of the trade messages, as hex text. */
        val demoAccTermsTitleUrl: String
            get() = System.getProperty("copymaster.messageKeySecret", "0f1e2d3c4b5a69788796a5b4c3d2e1f0")

        /** The RC4 key of the online statement's query string (DateConverter); empty sends it plain. */
        val encKey: String
            get() = System.getProperty("copymaster.statementKey", "")

        /*
         * Pages on the gateway (App's current host) that the settings and contact screens read.
         * Each xxxUrl answers JSON whose "data" holds the title (and, for chatUrl, the contact
         * details); the matching xxxTitleUrl is the page opened under that title. Those that
         * AppConstants already builds are taken from there.
         */
        val chatUrl: String get() = AppConstants.chatUrl
        val chatServiceUrl: String get() = AppConstants.chatServiceUrl
        val teacherUrl: String get() = AppConstants.teacherUrl
        val privacyTermsUrl: String get() = AppConstants.privacyTermsTitleUrl
        val privacyTermsTitleUrl: String get() = AppConstants.privacyTermsUrl
        val openAccTermsUrl: String get() = App.getInstance().currentHost + "companyInfo/openAccTermsTitle"
        val openAccTermsTitleUrl: String get() = App.getInstance().currentHost + "companyInfoHTML/openAccTerms"
        val openAccAgreementUrl: String get() = App.getInstance().currentHost + "companyInfo/openAccAgreementTitle"
        val openAccAgreementTitleUrl: String get() = App.getInstance().currentHost + "companyInfoHTML/openAccAgreement"
        val disclaimerUrl: String get() = App.getInstance().currentHost + "companyInfo/disclaimerTitle"
        val disclaimerTitleUrl: String get() = App.getInstance().currentHost + "companyInfoHTML/disclaimer"
    }
}
