package net.lannevio.copymaster.bean;

import java.io.Serializable;

/** Trading settings of one contract. */
public class SymbolConfig implements Serializable {

    private double contractSize;
    private int digits;

    public double getContractSize() {
        return contractSize;
    }

    public void setContractSize(double contractSize) {
        this.contractSize = contractSize;
    }

    public int getDigits() {
        return digits;
    }

    public void setDigits(int digits) {
        this.digits = digits;
    }
}
