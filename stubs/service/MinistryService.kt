// Stand-in for the ministry web service (its host can't be reached here): answers every call the
// app makes from its own data and state.
//
// A JDK HttpServer on 127.0.0.1 (free port). Calls are form POSTs to BASE/Name (parameters in the
// body and/or the query); GET BASE/files/<name>.png|.pdf serves a picture or document it makes.
// All state (users, last SMS code per number, devices, notification read marks, lists) lives in
// the JSON loaded from the data file. Texts given as {"en": .., "ar": ..} are answered in the
// language of languageID ("ar", anything else "en"); "{base}" in a text becomes the base URL.
package standin

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.ByteArrayOutputStream
import java.io.File
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.util.zip.CRC32
import java.util.zip.Deflater
import kotlin.random.Random
import org.json.JSONArray
import org.json.JSONObject

class MinistryService(dataFile: File = File("stubs/service/ministry-data.json")) {
    private class Reply(val code: Int, val type: String, val body: ByteArray)

    private val lock = Any()
    private val data = JSONObject(dataFile.readText(Charsets.UTF_8))
    private val callList = ArrayList<Pair<String, Map<String, String>>>()
    private val logList = ArrayList<String>()
    private val overrides = HashMap<String, Reply>()
    private var server: HttpServer? = null
    private var base = ""

    /** Every call received (name, decoded parameters), in order. */
    val calls: List<Pair<String, Map<String, String>>> get() = synchronized(lock) { callList.toList() }

    /** Lines logged (SMS sent, devices, sign-ups...), also printed with the prefix "[ministry] ". */
    val log: List<String> get() = synchronized(lock) { logList.toList() }

    /** Starts listening and returns the base URL, e.g. http://127.0.0.1:PORT. */
    fun start(): String = synchronized(lock) {
        server?.let { return base }
        val s = HttpServer.create(InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0)
        s.createContext("/") { handle(it) }
        s.start()
        server = s
        base = "http://127.0.0.1:${s.address.port}"
        log("listening on $base")
        base
    }

    fun stop() {
        server?.stop(0)
        server = null
    }

    /** Sets a GetMobileConfiguration value ("AndroidVersion", "Android Force Update", or a new one). */
    fun setConfig(name: String, value: String) {
        synchronized(lock) {
            val config = objs("config")
            val c = config.find { it.optString("name") == name }
                ?: JSONObject().put("id", nextId(config, "id")).put("name", name).also { list("config").put(it) }
            c.put("value", value)
        }
    }

    /** Appends an item to a named list of the data ("news", "archive", "legal", "offices", ...). */
    fun add(list: String, item: JSONObject) {
        synchronized(lock) { list(list).put(item) }
    }

    /** Answers every later call of name with this status and text instead (to try the app's error paths). */
    fun override(name: String, code: Int, body: String) {
        synchronized(lock) { overrides[name] = text(body, code) }
    }

    /** Empties a named list of the data. */
    fun clear(list: String) {
        synchronized(lock) { data.put(list, JSONArray()) }
    }

    private fun log(line: String) {
        synchronized(lock) { logList.add(line) }
        println("[ministry] $line")
    }

    private fun handle(ex: HttpExchange) {
        val r = try {
            val parts = ex.requestURI.path.trim('/').split('/')
            if (parts.size >= 2 && parts[parts.size - 2] == "files") file(parts.last())
            else {
                val p = params(ex)
                synchronized(lock) {
                    callList.add(parts.last() to p)
                    overrides[parts.last()] ?: answer(parts.last(), p)
                }
            }
        } catch (e: Exception) {
            Reply(500, TEXT, e.toString().toByteArray())
        }
        try {
            ex.responseHeaders.set("Content-Type", r.type)
            ex.sendResponseHeaders(r.code, if (r.body.isEmpty()) -1 else r.body.size.toLong())
            if (r.body.isNotEmpty()) ex.responseBody.write(r.body)
        } finally {
            ex.close()
        }
    }

    private fun params(ex: HttpExchange): Map<String, String> {
        val body = ex.requestBody.readBytes().toString(Charsets.UTF_8)
        fun dec(s: String) = URLDecoder.decode(s, "UTF-8")
        return listOfNotNull(ex.requestURI.rawQuery, body).flatMap { it.split('&') }.filter { it.isNotBlank() }
            .associate { val kv = it.trim().split('=', limit = 2); dec(kv[0]) to dec(kv.getOrElse(1) { "" }) }
    }

    private fun answer(name: String, p: Map<String, String>): Reply {
        val lang = if (p["languageID"] == "ar") "ar" else "en"
        fun s(key: String) = p[key]?.trim() ?: ""
        fun n(key: String) = s(key).toIntOrNull() ?: 0
        fun items(list: List<JSONObject>) = json(JSONArray(list.map { view(it, lang, *ITEM) }))
        fun requests(list: String) =
            json(JSONArray(objs(list).filter { it.optString("IDS_Number") == s("RequestNumber") }
                .map { view(it, lang, "DKEY", "IDS_Number", "Ministry_Number") }))
        fun articles(list: List<JSONObject>) = json(JSONArray(list.map { view(it, lang, *ARTICLE) }))
        val users = objs("users")
        val notifications = objs("notifications")
        return when (name) {
            "GetMobileConfiguration" -> json(JSONArray(objs("config").map { view(it, lang, "id", "name", "value") }))
            "AddDevice" -> {
                val devices = objs("devices")
                val d = devices.find { it.optString("deviceToken") == s("deviceToken") }
                    ?: JSONObject().put("Id", nextId(devices, "Id")).also { list("devices").put(it) }
                for ((k, v) in p) d.put(k, v)
                log("device ${d.optInt("Id")}: token ${s("deviceToken")}, user ${s("MobileRegisteredUserId")}/${s("curUserId")}")
                json(JSONObject().put("Id", d.optInt("Id")))
            }
            "SRV_MOL_ValidaeLoginUser" -> {
                val u = users.find {
                    it.optBoolean("Validated") && it.optString("Email").equals(s("username"), true) &&
                        it.optString("Password") == (p["passowrd"] ?: "")
                }
                json(view(u ?: JSONObject().put("ID", 0), lang, "ID", "Email", "FirstName", "LastName", "MobileNumber"))
            }
            "SaveMobileregistersUser" -> {
                val (number, first, last, email) = listOf("MobileNumber", "FirstName", "LastName", "Email").map { s(it) }
                val password = p["Passowrd"] ?: ""
                val taken = users.any { it.optString("Email").equals(email, true) || it.optString("MobileNumber") == number }
                if (taken || listOf(number, first, last, email, password).any { it.isBlank() }) text("0")
                else {
                    val id = nextId(users, "ID")
                    list("users").put(JSONObject().put("ID", id).put("Email", email).put("Password", password)
                        .put("FirstName", first).put("LastName", last).put("MobileNumber", number).put("Validated", false))
                    log("new user $id: $email, $number")
                    text("$id")
                }
            }
            "MOB_SendSMS" -> {
                val u = users.find { it.optInt("ID") == n("UserId") && n("UserId") != 0 } ?: return text("0")
                val number = u.optString("MobileNumber")
                val code = Random.nextInt(1000, 10000).toString()
                codes().put(number, code)
                log("SMS to $number: validation code $code")
                text(u.optInt("ID").toString())
            }
            "ValidateMobileUser" -> {
                val u = users.find { it.optString("MobileNumber") == s("MobileNumber") }
                if (u == null || s("validationCode").isEmpty() || codes().optString(s("MobileNumber")) != s("validationCode")) text("0")
                else {
                    u.put("Validated", true)
                    log("user ${u.optInt("ID")} validated")
                    text(u.optInt("ID").toString())
                }
            }
            "MOB_ForgetPassword" -> {
                val u = users.find { it.optString("MobileNumber") == s("MobileNumber") }
                    ?: return text("Unknown mobile number", 404)
                log("SMS to ${u.optString("MobileNumber")}: password ${u.optString("Password")}")
                text("true")
            }
            "SRV_GetNewsForMobile", "SRV_GetNewsForMobile_Archived" ->
                items(page(objs(if (name.endsWith("Archived")) "archive" else "news"), "ID", n("LastNewsID"), n("count")))
            "Srv_MOL_GetLegalText" -> items(objs("legal").filter { it.optInt("Category") == n("CategoryId") })
            "Srv_MOL_GetPageDetails" -> items(objs("pages").filter { it.optInt("ID") == n("PageID") })
            in ITEM_LISTS -> items(objs(ITEM_LISTS.getValue(name)))
            "Srv_MOL_GetStatisticalData" -> json(JSONArray(objs("statistics").map {
                JSONObject().put("Year", it.optString("Year"))
                    .put("listOfData", JSONArray(objs(it.getJSONArray("listOfData")).map { i -> view(i, lang, *ITEM) }))
            }))
            "Srv_MOL_GetOfficeList" -> json(JSONArray(objs("offices").filter { o ->
                o.optString("_Number").contains(s("off_Number")) &&
                    texts(o.opt("_Title")).any { it.contains(s("off_Name"), true) }
            }.map { view(it, lang, "ID", "_Title", "_Number", "_MobileNumber") }))
            "Srv_MOL_CheckRequestInLocal" -> requests("localRequests")
            "Srv_MOL_GetSpecificRequestByIDSNUMber" -> requests("requestsByNumber")
            "Srv_MOL_GetRequestsLsitForMobileUser" -> json(JSONArray(objs("userRequests").filter {
                it.optString("MobileNumber") == s("MobileNumber") &&
                    (s("Status") in listOf("", "-1") || it.optString("Status").equals(s("Status"), true))
            }.map { view(it, lang, *REQUEST) }))
            "Srv_MOL_GetUserNotifications" -> json(JSONArray(page(
                notifications.filter { it.optInt("UserID") == 0 || it.optInt("UserID") == n("UserID") },
                "Id", n("LastNotificationID"), n("count")
            ).map { view(it, lang, "Id", "text", "NotificationDateTime", "Column1", "IsRead", "Description") }))
            "Srv_MOL_GetNotificationDetails" -> json(JSONArray(notifications.filter { it.optInt("Id") == n("NotificationID") }.map {
                JSONObject().put("ID", it.optInt("Id")).put("TitleAr", it.optString("text"))
                    .put("DateSent", it.optString("NotificationDateTime")).put("TextAr", it.optString("Description"))
                    .put("IsRead", it.optInt("IsRead"))
            }))
            "setNotificationAsRead" -> {
                val m = notifications.find { it.optInt("Id") == n("NotificationID") }
                m?.put("IsRead", 1)?.also { log("notification ${n("NotificationID")} read") }
                json(JSONObject().put("Id", n("NotificationID")).put("IsRead", m?.optInt("IsRead") ?: 0))
            }
            "Srv_MOL_GetLatestMagazine" -> {
                val all = objs("articles")
                val latest = all.maxOfOrNull { it.optInt("_MID") }
                articles(all.filter { it.optInt("_MID") == latest })
            }
            "Srv_MOL_GetMagazineArticles" -> articles(objs("articles").filter { it.optInt("Category") == n("CategoryId") })
            else -> {
                log("unknown call $name")
                text("Unknown call: $name", 404)
            }
        }
    }

    // Newest first (by idKey), only those below last when last != 0, at most count when count > 0.
    private fun page(list: List<JSONObject>, idKey: String, last: Int, count: Int): List<JSONObject> =
        list.filter { last == 0 || it.optInt(idKey) < last }.sortedByDescending { it.optInt(idKey) }
            .let { if (count > 0) it.take(count) else it }

    // The given keys of o (missing ones as ""), texts in lang, "{base}" replaced.
    private fun view(o: JSONObject, lang: String, vararg keys: String) =
        JSONObject().also { v -> for (k in keys) v.put(k, loc(o.opt(k) ?: "", lang)) }

    private fun loc(v: Any, lang: String): Any = when (v) {
        is JSONObject -> if (v.has("en")) loc(v.opt(lang) ?: "", lang)
            else JSONObject().also { r -> v.keys().forEach { k -> r.put(k, loc(v.get(k), lang)) } }
        is JSONArray -> JSONArray().also { r -> for (i in 0 until v.length()) r.put(loc(v.get(i), lang)) }
        is String -> v.replace("{base}", base)
        else -> v
    }

    private fun texts(v: Any?): List<String> =
        if (v is JSONObject) listOf(v.optString("en"), v.optString("ar")) else listOf(v?.toString() ?: "")

    private fun list(name: String): JSONArray = data.optJSONArray(name) ?: JSONArray().also { data.put(name, it) }
    private fun objs(name: String) = objs(list(name))
    private fun objs(a: JSONArray) = (0 until a.length()).map { a.getJSONObject(it) }
    private fun codes(): JSONObject = data.optJSONObject("codes") ?: JSONObject().also { data.put("codes", it) }
    private fun nextId(list: List<JSONObject>, key: String) = (list.maxOfOrNull { it.optInt(key) } ?: 0) + 1

    private fun json(v: Any) = Reply(200, "application/json; charset=utf-8", v.toString().toByteArray())
    private fun text(s: String, code: Int = 200) = Reply(code, TEXT, s.toByteArray())

    private fun file(name: String): Reply = when {
        !name.matches(Regex("[\\w.-]+")) -> text("No such file", 404)
        name.endsWith(".png") -> Reply(200, "image/png", png(name.hashCode() or 0x404040))
        name.endsWith(".pdf") -> Reply(200, "application/pdf", pdf("Ministry of Labour - $name"))
        else -> text("No such file: $name", 404)
    }

    // A 32x32 square of one colour (rgb), as a PNG.
    private fun png(rgb: Int, size: Int = 32): ByteArray {
        val row = ByteArray(1 + 3 * size)
        for (x in 0 until size) for (c in 0..2) row[1 + 3 * x + c] = (rgb shr (16 - 8 * c)).toByte()
        val raw = ByteArrayOutputStream().apply { repeat(size) { write(row) } }.toByteArray()
        val deflater = Deflater().apply { setInput(raw); finish() }
        val z = ByteArray(raw.size + 64).let { it.copyOf(deflater.deflate(it)) }
        deflater.end()
        val out = ByteArrayOutputStream()
        out.write(byteArrayOf(-119, 80, 78, 71, 13, 10, 26, 10))
        fun chunk(type: String, body: ByteArray) {
            val t = type.toByteArray()
            out.write(int4(body.size)); out.write(t); out.write(body)
            out.write(int4(CRC32().apply { update(t); update(body) }.value.toInt()))
        }
        chunk("IHDR", int4(size) + int4(size) + byteArrayOf(8, 2, 0, 0, 0))
        chunk("IDAT", z)
        chunk("IEND", ByteArray(0))
        return out.toByteArray()
    }

    private fun int4(v: Int) = byteArrayOf((v ushr 24).toByte(), (v ushr 16).toByte(), (v ushr 8).toByte(), v.toByte())

    // A one-page PDF showing title (ASCII) in Helvetica.
    private fun pdf(title: String): ByteArray {
        val content = "BT /F1 18 Tf 72 720 Td (${title.replace(Regex("[()\\\\]"), "")}) Tj ET"
        val objects = listOf(
            "<< /Type /Catalog /Pages 2 0 R >>",
            "<< /Type /Pages /Kids [3 0 R] /Count 1 >>",
            "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 612 792] /Contents 4 0 R /Resources << /Font << /F1 5 0 R >> >> >>",
            "<< /Length ${content.length} >>\nstream\n$content\nendstream",
            "<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica >>"
        )
        val sb = StringBuilder("%PDF-1.4\n")
        val offsets = objects.mapIndexed { i, o -> sb.length.also { sb.append("${i + 1} 0 obj\n$o\nendobj\n") } }
        val xref = sb.length
        sb.append("xref\n0 ${objects.size + 1}\n0000000000 65535 f \n")
        offsets.forEach { sb.append(String.format("%010d 00000 n \n", it)) }
        sb.append("trailer\n<< /Size ${objects.size + 1} /Root 1 0 R >>\nstartxref\n$xref\n%%EOF\n")
        return sb.toString().toByteArray(Charsets.ISO_8859_1)
    }

    private companion object {
        const val TEXT = "text/plain; charset=utf-8"
        val ITEM = arrayOf("ID", "_Title", "_Summary", "_Description", "_ImageUrl", "_RecYear")
        val ARTICLE = arrayOf("ID", "_MID", "_ArticleTitle", "_ArticleAuthor", "_ArticleAuthorImage", "_ArticleSummary",
            "_ArticleDescription", "_ArticleDate", "lstAttachment")
        val REQUEST = arrayOf("IDS_Number", "Ministry_Number", "CreatedDate", "AprovedDate", "FullName", "Status",
            "IDENTITY_VALIDITY", "IDENTITY_NBR", "VisaNumber", "VisaProductionDate", "VisaExpiryDate")
        val ITEM_LISTS = mapOf(
            "Srv_MOL_GetAllForms" to "forms", "Srv_MOL_GetDalilAmelat" to "guide", "Srv_MOL_GetAnnualReport" to "reports",
            "Srv_MOL_GetMinisterslist" to "ministers", "Srv_MOL_GetFAQ" to "faq",
            "Srv_MOL_GetMagazineCategories" to "magazineCategories", "Srv_MOL_Hierarchy" to "hierarchy"
        )
    }
}
