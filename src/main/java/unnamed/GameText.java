package unnamed;

/**
 * Texts of the platform score forms in ScreenManager; unused entries are empty.
 */
public class GameText {
	public static String[] strings = new String[] {
			"", "",
			"\u8fd4\u56de", // 2 back
			"\u4e0a\u4f20", // 3 upload
			"", "", "", "",
			"\u9000\u51fa", // 8 exit
			"",
			"\u60a8\u7684\u5e73\u53f0\u79ef\u5206: ", // 10 your platform score:
			"\u4e0a\u4f20\u79ef\u5206\u53ef\u53c2\u52a0\u5e73\u53f0\u6392\u540d, ", // 11 uploaded scores join the platform ranking,
			"\u79ef\u5206\u4e0a\u4f20\u6210\u529f!", // 12 upload done
			"\u79ef\u5206\u4e0a\u4f20\u5931\u8d25, \u8bf7\u7a0d\u540e\u518d\u8bd5.", // 13 upload failed, try later
			"",
			"\u60a8\u8fd8\u6ca1\u6709\u53ef\u4e0a\u4f20\u7684\u5e73\u53f0\u79ef\u5206.", // 15 nothing to upload yet
			"\u6e38\u620f\u79ef\u5206: ", // 16 game score:
			"\u4e0a\u4f20\u79ef\u5206\u9700\u53d1\u9001\u4e00\u6761\u77ed\u4fe1, \u4fe1\u606f\u8d39", // 17 uploading sends one SMS, fee
			"", "",
			"\u6309\u4e0a\u4f20\u952e\u63d0\u4ea4\u79ef\u5206.", // 20 press upload to submit
			"\u5e73\u53f0\u79ef\u5206: ", // 21 platform score:
			"",
			"\u53d6\u6d88", // 23 cancel
			"\u5e73\u53f0\u79ef\u5206\u5df2\u6ee15000, \u8bf7\u4e0a\u4f20\u79ef\u5206\u6216\u9000\u51fa.", // 24 score full at 5000: upload or leave
			"\u8d62\u53d6\u66f4\u591a\u5956\u52b1. ", // 25 win more prizes.
			"",
			"\u786e\u5b9a\u4e0a\u4f20\u79ef\u5206\u5417?", // 27 upload the score?
			"\u5143, \u4e0d\u542b\u5176\u4ed6\u8d39\u7528." // 28 yuan, no other fees
	};
}
