package net.lannevio.copymaster.helpers

import net.lannevio.copymaster.basic.DataCache
import net.lannevio.copymaster.basic.ToastUtils
import net.lannevio.copymaster.bean.EnOrderType
import java.math.BigDecimal
import java.math.RoundingMode

object VolumeValidator {

    // scale for converting volumes to integer units
    private const val volumeScale = 10_000

    /**
     * @return true if divisible by the symbol's volume step
     */
    fun isVolumeStepAligned(symbol: String, volume: Double): Boolean {
        val volumeBd = BigDecimal(volume)
        val volumeStep =
            (DataCache.getSymbolConfigs()[symbol])?.volumeStep ?: 0.0
        // toInt truncates, so a missing config or a step below 0.0001 gives 0 and the check fails.
        val unitStep = (volumeStep * volumeScale).toInt() // scaled int

        // a zero step can't be checked
        if (unitStep == 0) return false

        val step = BigDecimal(unitStep)
        // Volume is rounded to whole units, e.g. step 0.01 gives 100, and volume 0.25 gives 2500;
        // 2500 mod 100 is 0, so it is aligned.
        val remaining = volumeBd.multiply(BigDecimal(volumeScale))
                        .setScale(0, RoundingMode.HALF_UP)
                        .remainder(step)
        if (remaining != BigDecimal(0)) return false

        // Passed all test
        return true
    }

    fun isMarketBuy(cmd: Int): Boolean {
        // cmd must follow EnOrderType declaration order.
        return EnOrderType.OP_BUY.ordinal == cmd
    }

    /**
     * Checks if the volume string is within limit
     *
     * @param volumeStr The volume to check
     * @return true if within limit
     */
    fun isVolumeInRange(symbol: String, volumeStr: String): Boolean {
        //if volume is not inputted yet
        if(volumeStr.isEmpty()) return false

        val amount = ToastUtils.parseDouble(volumeStr)
        val symConfig = DataCache.getSymbolConfigs()[symbol]
        // Both bounds are inclusive; an unknown symbol is never in range.
        if ((symConfig == null) || (amount < symConfig.volumeMin) ||
            (amount > symConfig.volumeMax))
            return false

        return true
    }
}
