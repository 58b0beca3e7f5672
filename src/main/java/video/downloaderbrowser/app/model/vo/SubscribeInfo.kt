package video.downloaderbrowser.app.model.vo

class SubscribeInfo {
    var productId: String = ""
    var title: String = ""
    var bigPrize: String = ""//对应subproduct manager里面的多次重复
    var prize: String = ""//对应subproduct manager里面的一次订阅长期有效
    /**
     * Stays 7 when the product JSON has no tryData.
     */
    var tryData: Int = 7 //试用时常
    var rightShowPrize: String = ""//永不过期价格
}
