/*
 * Immutable value holding two optional order references, one for a limit order and one for a stop
 * order, each with its own presence flag. Instances are made only through builder(), because the
 * constructor is package-private. The builder collects values in any order, and build copies them
 * into a new reply. equals and hashCode cover all four fields, so two replies match only when both
 * flags and both references match.
 */
package app.trade;

import app.model.MarkerC;

public final class EditDealOcoPairReply implements MarkerC {

    /**
     * The flag and its reference are stored independently; nothing here stops a present flag with
     * a null reference, or the reverse.
     */
    private final boolean limitOrderPresent;
    private final String limitOrderRef;
    private final boolean stopOrderPresent;
    private final String stopOrderRef;

    /**
     * Package-private: outside the package, a reply comes from EditDealOcoPairReplyBuilder.build.
     */
    EditDealOcoPairReply(boolean limitOrderPresent, String limitOrderRef, boolean stopOrderPresent, String stopOrderRef) {
        this.limitOrderPresent = limitOrderPresent;
        this.limitOrderRef = limitOrderRef;
        this.stopOrderPresent = stopOrderPresent;
        this.stopOrderRef = stopOrderRef;
    }

    public static EditDealOcoPairReplyBuilder builder() {
        return new EditDealOcoPairReplyBuilder();
    }

    public String getLimitOrderRef() {
        return this.limitOrderRef;
    }

    public String getStopOrderRef() {
        return this.stopOrderRef;
    }

    public boolean isLimitOrderPresent() {
        return this.limitOrderPresent;
    }

    public boolean isStopOrderPresent() {
        return this.stopOrderPresent;
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) return true;
        if (!(o instanceof EditDealOcoPairReply)) return false;
        final EditDealOcoPairReply other = (EditDealOcoPairReply)o;
        // Flags are compared before the strings, and each string check treats two nulls as equal
        // and a null against a value as different.
        if (this.isLimitOrderPresent() != other.isLimitOrderPresent()) return false;
        if (this.isStopOrderPresent() != other.isStopOrderPresent()) return false;
        final String this$limitOrderRef = this.getLimitOrderRef(), other$limitOrderRef = other.getLimitOrderRef();
        if (this$limitOrderRef == null ? other$limitOrderRef != null : !this$limitOrderRef.equals(other$limitOrderRef)) return false;
        final String this$stopOrderRef = this.getStopOrderRef(), other$stopOrderRef = other.getStopOrderRef();
        if (this$stopOrderRef == null ? other$stopOrderRef != null : !this$stopOrderRef.equals(other$stopOrderRef)) return false;
        return true;
    }

    @Override
    public int hashCode() {
        final int PRIME = 59;
        int result = 1;
        // Worked case with both flags false and both references null: 1*59+97 = 156, then
        // 156*59+97 = 9301, then 9301*59+43 = 548802, then 548802*59+43 = 32379361.
        result = result * PRIME + (this.isLimitOrderPresent() ? 79 : 97);
        result = result * PRIME + (this.isStopOrderPresent() ? 79 : 97);
        final String $limitOrderRef = this.getLimitOrderRef();
        result = result * PRIME + ($limitOrderRef == null ? 43 : $limitOrderRef.hashCode());
        final String $stopOrderRef = this.getStopOrderRef();
        result = result * PRIME + ($stopOrderRef == null ? 43 : $stopOrderRef.hashCode());
        return result;
    }

    @Override
    public String toString() {
        return "EditDealOCOPairRequestReplyImpl(limitOrderPresent=" + this.isLimitOrderPresent() + ", limitOrderRef=" + this.getLimitOrderRef() + ", stopOrderPresent=" + this.isStopOrderPresent() + ", stopOrderRef=" + this.getStopOrderRef() + ")";
    }

    /**
     * Mutable collector for the four values. Fields never set build as false or null, each setter
     * returns the builder so calls chain, and calling a setter twice keeps the last value.
     */
    public static class EditDealOcoPairReplyBuilder {
        private boolean limitOrderPresent;
        private String limitOrderRef;
        private boolean stopOrderPresent;
        private String stopOrderRef;

        EditDealOcoPairReplyBuilder() {
        }

        /**
         * Each call makes a new reply from the current values, so one builder can produce several
         * replies.
         */
        public EditDealOcoPairReply build() {
            return new EditDealOcoPairReply(this.limitOrderPresent, this.limitOrderRef, this.stopOrderPresent, this.stopOrderRef);
        }

        public EditDealOcoPairReplyBuilder stopOrderPresent(boolean stopOrderPresent) {
            this.stopOrderPresent = stopOrderPresent;
            return this;
        }

        public String toString() {
            return "EditDealOCOPairRequestReplyImpl.EditDealOCOPairRequestReplyImplBuilder(limitOrderPresent=" + this.limitOrderPresent + ", limitOrderRef=" + this.limitOrderRef + ", stopOrderPresent=" + this.stopOrderPresent + ", stopOrderRef=" + this.stopOrderRef + ")";
        }

        public EditDealOcoPairReplyBuilder limitOrderPresent(boolean limitOrderPresent) {
            this.limitOrderPresent = limitOrderPresent;
            return this;
        }

        public EditDealOcoPairReplyBuilder stopOrderRef(String stopOrderRef) {
            this.stopOrderRef = stopOrderRef;
            return this;
        }

        public EditDealOcoPairReplyBuilder limitOrderRef(String limitOrderRef) {
            this.limitOrderRef = limitOrderRef;
            return this;
        }
    }
}
