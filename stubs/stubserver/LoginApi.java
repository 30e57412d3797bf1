// Stand-in for the SDK's account server and the game's token check: accounts, passwords, tokens and binds kept in memory.
package stubserver;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class LoginApi {
    static final int ERR_NO_ACCOUNT = 20001;
    static final int ERR_WRONG_PWD = 20002;
    static final int ERR_NAME_TAKEN = 20003;
    static final int ERR_TOKEN = 20004;
    static final int ERR_BOUND = 20005;

    private final StubServer server;
    private int nextId = 100000;
    /** guest name -> {pwd, uid} */
    private final Map<String, String[]> guests = new HashMap<>();
    /** platform account name -> {pwd, puid} */
    private final Map<String, String[]> accounts = new HashMap<>();
    /** platform token -> puid */
    private final Map<String, String> ptokens = new HashMap<>();
    /** provider + ":" + puid -> game user uid */
    private final Map<String, String> links = new HashMap<>();
    /** guest uids bound to an account */
    private final Set<String> bound = new HashSet<>();

    private LoginApi(StubServer server) {
        this.server = server;
    }

    public static void register(StubServer s) {
        LoginApi api = new LoginApi(s);
        s.post("/user/freg", api::fReg);
        s.post("/user/login", api::login);
        s.post("/user/loginSq", api::loginSq);
        s.post("/user/regSq", api::regSq);
        s.post("/oauth/login", api::oauthLogin);
        s.post("/oauth/bind", api::oauthBind);
        s.get("/static/agreement/user_agreement.txt", p -> StubServer.text(agreement(), "text/plain; charset=utf-8"));
        s.get("/web/customer", p -> StubServer.text(CUSTOMER_PAGE, "text/html; charset=utf-8"));
        s.get("/37sdk/verifyToken.php", api::verifyToken);
    }

    private synchronized String newId() {
        return String.valueOf(++nextId);
    }

    private Map<String, Object> userData(String uid) {
        Map<String, Object> data = new HashMap<>();
        data.put("uid", uid);
        data.put("token", server.issueToken(uid));
        return data;
    }

    private synchronized StubServer.Reply fReg(Map<String, String> p) throws Exception {
        String name = "g" + newId();
        String pwd = UUID.randomUUID().toString().substring(0, 8);
        String uid = newId();
        guests.put(name, new String[]{pwd, uid});
        Map<String, Object> data = userData(uid);
        data.put("uname", name);
        data.put("upwd", aesEncrypt(pwd, server.getAppKey()));
        return StubServer.ok(data);
    }

    private synchronized StubServer.Reply login(Map<String, String> p) {
        String[] guest = guests.get(p.get("uname"));
        if (guest == null) return StubServer.fail(ERR_NO_ACCOUNT, "帳號不存在");
        if (!guest[0].equals(p.get("upwd"))) return StubServer.fail(ERR_WRONG_PWD, "密碼錯誤");
        Map<String, Object> data = userData(guest[1]);
        data.put("uname", p.get("uname"));
        data.put("isbinduname", bound.contains(guest[1]) ? "1" : "0");
        return StubServer.ok(data);
    }

    private Map<String, Object> platformData(String puid) {
        String ptoken = UUID.randomUUID().toString();
        ptokens.put(ptoken, puid);
        Map<String, Object> data = new HashMap<>();
        data.put("puid", puid);
        data.put("ptoken", ptoken);
        return data;
    }

    private synchronized StubServer.Reply loginSq(Map<String, String> p) {
        String[] account = accounts.get(p.get("uname"));
        if (account == null) return StubServer.fail(ERR_NO_ACCOUNT, "帳號不存在");
        if (!account[0].equals(p.get("upwd"))) return StubServer.fail(ERR_WRONG_PWD, "密碼錯誤");
        return StubServer.ok(platformData(account[1]));
    }

    private synchronized StubServer.Reply regSq(Map<String, String> p) {
        String name = p.get("uname");
        if (accounts.containsKey(name)) return StubServer.fail(ERR_NAME_TAKEN, "帳號已被註冊");
        String puid = newId();
        accounts.put(name, new String[]{p.get("upwd"), puid});
        return StubServer.ok(platformData(puid));
    }

    /** "self" needs a platform token this server issued for that puid; google and facebook tokens are taken as given. */
    private boolean validProvider(Map<String, String> p) {
        String ptoken = p.get("ptoken");
        if ("self".equals(p.get("provider"))) return p.get("puid").equals(ptokens.get(ptoken));
        return ptoken != null && !ptoken.isEmpty();
    }

    private synchronized StubServer.Reply oauthLogin(Map<String, String> p) {
        if (!validProvider(p)) return StubServer.fail(ERR_TOKEN, "token 無效");
        String key = p.get("provider") + ":" + p.get("puid");
        String uid = links.get(key);
        if (uid == null) {
            uid = newId();
            links.put(key, uid);
        }
        return StubServer.ok(userData(uid));
    }

    private synchronized StubServer.Reply oauthBind(Map<String, String> p) {
        String uid = server.tokens.get(p.get("token"));
        if (uid == null || !validProvider(p)) return StubServer.fail(ERR_TOKEN, "token 無效");
        String key = p.get("provider") + ":" + p.get("puid");
        if (links.containsKey(key)) return StubServer.fail(ERR_BOUND, "帳號已綁定");
        links.put(key, uid);
        bound.add(uid);
        Map<String, Object> data = new HashMap<>();
        data.put("uid", uid);
        return StubServer.ok(data);
    }

    private StubServer.Reply verifyToken(Map<String, String> p) {
        String uid = server.tokens.get(p.get("token"));
        if (uid == null) return StubServer.fail(ERR_TOKEN, "token 無效");
        Map<String, Object> data = new HashMap<>();
        data.put("uid", uid);
        data.put("pid", p.get("pid"));
        data.put("gid", p.get("gid"));
        return StubServer.ok(data);
    }

    /** AES/ECB/PKCS5Padding with the MD5 of the app key, Base64: what the app's SqPwdAesUtil decrypts. */
    static String aesEncrypt(String plain, String key) throws Exception {
        byte[] keyBytes = MessageDigest.getInstance("MD5").digest(key.getBytes(StandardCharsets.UTF_8));
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(keyBytes, "AES"));
        return Base64.getEncoder().encodeToString(cipher.doFinal(plain.getBytes(StandardCharsets.UTF_8)));
    }

    private static final String[] TOPICS = {"帳號註冊與使用", "遊客帳號與綁定", "個人資料之蒐集與利用", "虛擬物品與儲值",
            "使用者行為規範", "智慧財產權", "服務之變更與中止", "免責聲明", "未成年人保護", "爭議處理與準據法"};

    /** The user agreement: chapters of numbered clauses, a few hundred lines. */
    static String agreement() {
        StringBuilder sb = new StringBuilder("用戶服務協議\n\n歡迎使用本遊戲服務。請於使用前詳細閱讀本協議之全部內容，當您點選同意或開始使用本服務時，即視為您已閱讀、瞭解並同意接受本協議之所有約定。\n\n");
        for (int c = 0; c < TOPICS.length; c++) {
            sb.append("第").append(c + 1).append("章　").append(TOPICS[c]).append("\n");
            for (int i = 1; i <= 25; i++) {
                sb.append(c + 1).append(".").append(i).append("　關於「").append(TOPICS[c])
                        .append("」之第").append(i).append("項約定：您同意依本公司公告之規則使用本服務，")
                        .append("並瞭解本公司得依法令或營運需要調整本項內容，調整後將於遊戲內公告。\n");
            }
            sb.append("\n");
        }
        return sb.append("本協議自您同意之日起生效。如有任何疑問，請透過遊戲內客服中心與我們聯繫。\n").toString();
    }

    private static final String CUSTOMER_PAGE = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>客服中心</title></head>"
            + "<body><h1>客服中心</h1><p>忘記密碼或帳號問題，請來信並附上您的帳號名稱，我們將盡快協助您。</p>"
            + "<p>客服信箱：support@example.com</p><p>服務時間：週一至週五 10:00-18:00</p></body></html>";
}
