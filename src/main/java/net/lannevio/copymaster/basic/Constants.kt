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
    }
}
