/*
 * Holds the payment channels the SDK can offer, each an icon resource, display name, description
 * and selection flag tagged with a PayChannel. At class load a static block asks
 * BelrevexChannelInfo which channels are enabled and builds two key-to-model maps, one for wallet
 * channels and one for cash-card channels. Callers then pass lists of keys to setSupporterWallet
 * and setSupporterCodePay, which rebuild the two shared lists from those maps, and
 * getWalletChannel and getCashCardChannel hand out those same lists. Until a setter runs with a
 * non-empty list, the matching list is empty.
 */
package com.belrevex.overseas.sdk.model;

import android.os.Parcel;

import com.belrevex.overseas.sdk.pay.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

public class PayChannelModel {
    /**
     * Maps from config key to the channel model. They are filled once, when the class loads, and
     * only with the channels BelrevexChannelInfo enables at that moment. The two maps hold separate
     * instances even when their keys match.
     */
    private static final Map<String, PayChannelModel> allWalletChannel = new HashMap<>();
    private static final Map<String, PayChannelModel> allCashCardChannel = new HashMap<>();
    /**
     * The lists callers actually read; they start empty and are rebuilt only by the two setters,
     * which fill them with the instances held in the maps rather than new ones.
     */
    private static final List<PayChannelModel> supporterWallet = new ArrayList<>();
    private static final List<PayChannelModel> supporterCard = new ArrayList<>();
    private PayChannel payChannel;
    private int rID;
    private String name;
    private String desc;
    /**
     * Neither constructor takes this from its input; it starts false and changes only through
     * setSelected. Because the lists reuse map instances, a flag set on a model stays set across
     * later list rebuilds.
     */
    private boolean isSelected;

    static {

        // Each flag is read once here, so a channel enabled after this class has loaded never
        // appears in either map.
        if (BelrevexChannelInfo.getInstance().isUseGooglePay())
            allWalletChannel.put("google", new PayChannelModel(PayChannelModel.PayChannel.GOOGLE, R.drawable.google_pay_icon, "Google play", "推荐Google play用户使用"));

        if (BelrevexChannelInfo.getInstance().isUseMolPay())
            allWalletChannel.put("mol", new PayChannelModel(PayChannelModel.PayChannel.MOL, R.drawable.mol_logo, "PIN", "推荐MOL用户使用"));

        // Enabling Blue Pay adds two wallet entries, keys bluepay and bluepayoffine, while the
        // cash-card map below gets only bluepay; so it yields two wallet choices and one cash-card
        // choice.
        if (BelrevexChannelInfo.getInstance().isUseBluePay()) {
            allWalletChannel.put("bluepay", new PayChannelModel(PayChannelModel.PayChannel.BLUEPAY, R.drawable.bluepay_icon, "Blue Pay", "推荐Blue Pay用户使用"));
            allWalletChannel.put("bluepayoffine", new PayChannelModel(PayChannelModel.PayChannel.BLUEPAY_OFFLINE, R.drawable.bluepay_icon, "Blue Pay (Offline)", "推荐Blue Pay用户使用"));
        }

        if (BelrevexChannelInfo.getInstance().isUseCodaPay())
            allWalletChannel.put("codapay", new PayChannelModel(PayChannelModel.PayChannel.CODAPAY, R.drawable.codapay_logo, "Codapay", "推荐Codapay用户使用"));

        if (BelrevexChannelInfo.getInstance().isUseMycard())
            allWalletChannel.put("mycard", new PayChannelModel(PayChannelModel.PayChannel.MYCARD, R.drawable.mycard_logo, "Mycard", "推荐Mycard用户使用"));

        if (BelrevexChannelInfo.getInstance().isUseXsolla())
            allWalletChannel.put("xsolla", new PayChannelModel(PayChannelModel.PayChannel.XSOLLA, R.drawable.xsolla_icon, "Xsolla", "推荐xsolla用户使用"));

        if (BelrevexChannelInfo.getInstance().isUseCatAppult())
            allWalletChannel.put("catappult", new PayChannelModel(PayChannelModel.PayChannel.CATAPPULT, R.drawable.catappult_icon, "Appcoins Wallet", "推荐Appcoins Wallet用户使用"));

        if (BelrevexChannelInfo.getInstance().isUsePaypal())
            allWalletChannel.put("paypal", new PayChannelModel(PayChannelModel.PayChannel.PAYPAL, R.drawable.paypal_icon, "Paypal", "推荐Paypal用户使用"));

        if (BelrevexChannelInfo.getInstance().isUsePayermaxH5())
            allWalletChannel.put("payermaxh5", new PayChannelModel(PayChannelModel.PayChannel.PAYERMAXH5, R.drawable.payermaxh5_log, "Payermax", "推荐Payermax用户使用"));

        if (BelrevexChannelInfo.getInstance().isUsePagsmile())
            allWalletChannel.put("pagsmile", new PayChannelModel(PayChannelModel.PayChannel.PAGSMILE, R.drawable.pagsmile_logo, "PagSmile", "推荐PagSmile用户使用"));

        if (BelrevexChannelInfo.getInstance().isUseIgamePay())
            allWalletChannel.put("igamebuy", new PayChannelModel(PayChannelModel.PayChannel.IGAMEBUY, R.drawable.igamebuy_log, "IGameBuy", "推荐IGameBuy用户使用"));

        if (BelrevexChannelInfo.getInstance().isUseUnipinPay())
            allWalletChannel.put("unipin", new PayChannelModel(PayChannelModel.PayChannel.UNIPIN, R.drawable.unipin_logo, "UniPin", "推荐UniPin用户使用"));

        // These are new instances, so selecting the MOL model in the cash-card list leaves the MOL
        // model in the wallet list unselected.
        if (BelrevexChannelInfo.getInstance().isUseMolPay())
            allCashCardChannel.put("mol", new PayChannelModel(PayChannelModel.PayChannel.MOL, R.drawable.mol_logo, "PIN", "推荐MOL用户使用"));

        if (BelrevexChannelInfo.getInstance().isUseBluePay())
            allCashCardChannel.put("bluepay", new PayChannelModel(PayChannelModel.PayChannel.BLUEPAY, R.drawable.bluepay_icon, "Blue Pay", "推荐Blue Pay用户使用"));

        if (BelrevexChannelInfo.getInstance().isUseCodaPay())
            allCashCardChannel.put("codapay", new PayChannelModel(PayChannelModel.PayChannel.CODAPAY, R.drawable.codapay_logo, "Codapay", "推荐Codapay用户使用"));

        if (BelrevexChannelInfo.getInstance().isUseMycard())
            allCashCardChannel.put("mycard", new PayChannelModel(PayChannelModel.PayChannel.MYCARD, R.drawable.mycard_logo, "Mycard", "推荐Mycard用户使用"));

        if (BelrevexChannelInfo.getInstance().isUsePagsmile())
            allCashCardChannel.put("pagsmile", new PayChannelModel(PayChannelModel.PayChannel.PAGSMILE, R.drawable.pagsmile_logo, "PagSmile", "推荐PagSmile用户使用"));

        // The cash-card model for this key carries the name payermaxh5, while the wallet model for
        // the same key is named Payermax.
        if (BelrevexChannelInfo.getInstance().isUsePayermaxH5())
            allCashCardChannel.put("payermaxh5", new PayChannelModel(PayChannelModel.PayChannel.PAYERMAXH5, R.drawable.payermaxh5_log, "payermaxh5", "推荐PayermaxH5用户使用"));

        if (BelrevexChannelInfo.getInstance().isUseIgamePay())
            allCashCardChannel.put("igamebuy", new PayChannelModel(PayChannelModel.PayChannel.IGAMEBUY, R.drawable.igamebuy_log, "IGameBuy", "推荐IGameBuy用户使用"));

        if (BelrevexChannelInfo.getInstance().isUseUnipinPay())
            allCashCardChannel.put("unipin", new PayChannelModel(PayChannelModel.PayChannel.UNIPIN, R.drawable.unipin_logo, "UniPin", "推荐UniPin用户使用"));

    }

    /**
     * Parcel reads are positional, so these four reads must stay in the order the values were
     * written. isSelected is not read and keeps its default of false.
     */
    protected PayChannelModel(Parcel in) {
        payChannel = in.readParcelable(PayChannel.class.getClassLoader());
        rID = in.readInt();
        name = in.readString();
        desc = in.readString();
    }

    public static List<PayChannelModel> getWalletChannel() {
        // Returns the static list itself, not a copy, so a change one caller makes to it is seen
        // by every other caller and by the setters.
        return supporterWallet;
    }

    public static List<PayChannelModel> getCashCardChannel() {
        return supporterCard;
    }

    public static void setSupporterCodePay(List<String> supporterCodePay) {
        if (supporterCodePay == null || supporterCodePay.isEmpty()) {
            return;
        }
        List<PayChannelModel> cashCardChannel = getCashCardChannel();
        // The list is cleared before any lookup, so an input made up only of unknown keys leaves
        // it empty rather than unchanged.
        cashCardChannel.clear();
        // A HashSet drops repeated keys: the map returns the same instance for a key and equals is
        // not overridden, so input [mol, mol] gives one entry. The resulting order follows HashSet
        // iteration, not the input order.
        HashSet<PayChannelModel> payChannelModels = new HashSet<>();
        for (String s : supporterCodePay) {
            PayChannelModel channelModel = PayChannelModel.allCashCardChannel.get(s);
            if (channelModel == null)
                continue;

            payChannelModels.add(channelModel);
        }
        cashCardChannel.addAll(payChannelModels);
    }

    /**
     * A null or empty input keeps the previous list. Otherwise the list is rebuilt in input order,
     * and a key given twice appears twice. Keys not in allWalletChannel are skipped.
     */
    public static void setSupporterWallet(List<String> supporterWallet) {
        if (supporterWallet != null && !supporterWallet.isEmpty()) {
            List<PayChannelModel> walletChannel = getWalletChannel();
            // Cleared before lookup, so an input holding only unknown keys leaves the wallet list
            // empty.
            walletChannel.clear();
            for (String s : supporterWallet) {
                PayChannelModel channelModel = PayChannelModel.allWalletChannel.get(s);
                if (channelModel != null)
                    walletChannel.add(channelModel);
            }
        }
    }

    public PayChannelModel(PayChannel payChannel, int rID, String name, String desc) {
        this.payChannel = payChannel;
        this.rID = rID;
        this.name = name;
        this.desc = desc;
        isSelected = false;
    }

    public PayChannel getPayChannel() {
        return payChannel;
    }

    public String getDesc() {
        return desc;
    }

    /**
     * Holds the R.drawable id passed in by the static block, used as the channel's icon.
     */
    public int getrID() {
        return rID;
    }

    public String getName() {
        return name;
    }

    public boolean isSelected() {
        return isSelected;
    }

    @Override
    public String toString() {
        return "PayChannelModel{" +
                "payChannel=" + payChannel +
                ", rID=" + rID +
                ", name='" + name + '\'' +
                ", desc='" + desc + '\'' +
                ", isSelected=" + isSelected +
                '}';
    }

    public void setSelected(boolean selected) {
        isSelected = selected;
    }

    public enum PayChannel {
        MOL("mol"),
        BLUEPAY("bluepay"),
        /**
         * Shares the value bluepay with BLUEPAY, so getValue cannot tell the two apart; comparing
         * the enum constants themselves is needed to separate them.
         */
        BLUEPAY_OFFLINE("bluepay"),
        GOOGLE("google"),
        CODAPAY("codapay"),
        MYCARD("mycard"),
        XSOLLA("xsolla"),
        CATAPPULT("catappult"),
        PAYPAL("paypal"),
        IGAMEBUY("igamebuy"),
        UNIPIN("unipin"),
        PAYERMAXH5("payermaxh5"),
        PAGSMILE("pagsmile"),
        ;

        private String value;

        PayChannel(String value) {
            this.value = value;
        }

        /**
         * The value equals the channel's map key for every constant except BLUEPAY_OFFLINE, whose
         * wallet key is bluepayoffine, so passing getValue results to setSupporterWallet can never
         * select the offline channel.
         */
        public String getValue() {
            return value;
        }
    }
}
