/*
 * Turns server JSON into the app's model objects. Each single-object parser creates a fresh model
 * and reads one key per field inside its own try/catch. A missing or non-numeric integer becomes
 * 0, and a missing string or one whose text is "null" becomes "". The stack trace is printed and
 * parsing goes on with the next field. Each list parser walks its array by index, passes every
 * element to the matching single-object parser and keeps the results in array order. No state is
 * shared between calls, so the functions can be called in any order.
 */
package com.renronor.mol.classes

import com.renronor.mol.models.ApiItem
import com.renronor.mol.models.MagazineItem
import com.renronor.mol.models.MobileConfiguration
import com.renronor.mol.models.NotificationItem
import com.renronor.mol.models.OfficeItem
import com.renronor.mol.models.RequestItem
import com.renronor.mol.models.StatisticsItem
import com.renronor.mol.models.UserItem
import com.renronor.mol.models.UserRequest
import java.util.Date
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * Holds nothing but a companion object, so every parser is called as GlobalFunctions.GetX with no
 * instance.
 */
class GlobalFunctions {
    companion object {
        /**
         * Builds a lookup from each entry's "name" to its MobileConfiguration. Nothing here is
         * caught, so a missing "id", "value" or "name", a non-integer id or a non-object element
         * throws JSONException to the caller, and the partly built map is lost. With duplicate
         * names the later entry wins: [{"id":1,"name":"a",...},{"id":2,"name":"a",...}] leaves one
         * key "a" holding id 2. An empty array gives an empty map.
         */
        fun GetConfigurations(jarray: JSONArray): HashMap<String, MobileConfiguration> {
            val mConfigurations = HashMap<String, MobileConfiguration>()
            var jsonObject: JSONObject
            for (i in 0 until jarray.length()){
                jsonObject = jarray.getJSONObject(i)
                val mConfiguration = MobileConfiguration()
                // getInt accepts a number or a numeric string, so "id":"5" and "id":5 both give 5.
                mConfiguration.id = jsonObject.getInt("id")
                mConfiguration.value =
                    if (jsonObject.getString("value") != null) jsonObject.getString("value") else ""
                mConfiguration.name =
                    if (jsonObject.getString("name") != null) jsonObject.getString("name") else ""
                mConfigurations.put(mConfiguration.name, mConfiguration)
            }
            return mConfigurations
        }

        /**
         * Runs each element through GetNotificationDetails, which expects the "ID", "TitleAr",
         * "DateSent", "TextAr" key set. GetItemsNotification covers the other key set, so pick the
         * one whose keys the response carries. An element that is not an object makes
         * getJSONObject throw out of the loop, and the whole list is lost.
         */
        fun GetDetailsNotification(jarray: JSONArray): ArrayList<NotificationItem>{
            val items = ArrayList<NotificationItem>()
            var jsonObject: JSONObject
            for (i in 0 until jarray.length()){
                jsonObject = jarray.getJSONObject(i)
                val mItem = GetNotificationDetails(jsonObject);
                items.add(mItem);
            }
            return items
        }

        /**
         * Fills an ApiItem from the keys "ID", "_Title", "_Summary", "_Description", "_ImageUrl"
         * and "_RecYear". Every field is read on its own, so one bad key blanks only that field.
         * For example, {"ID":"abc","_Title":"Report"} gives id 0 and title "Report", while
         * summary, description, imageUrl and recYear are all "" because their keys are absent.
         */
        fun GetItem(data: JSONObject): ApiItem{
            val mItem = ApiItem()
            // An absent or non-numeric "ID" yields 0, which callers cannot tell apart from a real
            // id of 0.
            try {
                mItem.id = data.getInt("ID");
            } catch (e: Exception) {
                e.printStackTrace()
                mItem.id = 0;
            }
            try {
                try {
                    // The literal text "null" is treated like a missing value and stored as "". A
                    // title that really is the word null therefore also ends up empty. Each read
                    // calls getString up to three times for the same key.
                    mItem.title =
                        if (data.getString("_Title") != null && data.getString("_Title") != "null") data.getString(
                            "_Title"
                        ) else ""
                } catch (e: Exception) {
                    e.printStackTrace()
                    mItem.title = "";
                }
                try {
                    mItem.summary =
                        if (data.getString("_Summary") != null && data.getString("_Summary") != "null") data.getString(
                            "_Summary"
                        ) else ""

                } catch (e: Exception) {
                    e.printStackTrace()
                    mItem.summary = "";
                }
                try {
                    mItem.description =
                        if (data.getString("_Description") != null && data.getString("_Description") != "null") data.getString(
                            "_Description"
                        ) else ""
                } catch (e: Exception) {
                    e.printStackTrace()
                    mItem.description = "";
                }
                try {
                    mItem.imageUrl =
                        if (data.getString("_ImageUrl") != null && data.getString("_ImageUrl") != "null") data.getString(
                            "_ImageUrl"
                        ) else ""
                } catch (e: Exception) {
                    e.printStackTrace()
                    mItem.imageUrl = "";
                }
                try {
                    // The year is kept as text and never parsed, so whatever format the server
                    // sends passes through unchanged.
                    mItem.recYear =
                        if (data.getString("_RecYear") != null && data.getString("_RecYear") != "null") data.getString(
                            "_RecYear"
                        ) else ""
                } catch (e: Exception) {
                    e.printStackTrace()
                    mItem.recYear = "";
                }
            }catch (e: Exception) {
                e.printStackTrace()
            }
            return mItem;
        }

        /**
         * Maps each element through GetItem in array order. Field problems only blank single
         * fields, but a non-object element makes getJSONObject throw and ends the whole call.
         * GetStatisticsItem uses this function for its nested list and catches that exception
         * itself.
         */
        fun GetItems(jarray: JSONArray): ArrayList<ApiItem>{
            val items = ArrayList<ApiItem>()
            var jsonObject: JSONObject
            for (i in 0 until jarray.length()) {
                jsonObject = jarray.getJSONObject(i);
                val mItem = GetItem(jsonObject)
                items.add(mItem);
            }
            return items
        }

        /**
         * Same loop as GetDetailsNotification, but each element goes through GetNotificationItem
         * and its "Id", "text", "NotificationDateTime", "Column1", "Description" keys. A
         * non-object element throws to the caller.
         */
        fun GetItemsNotification(jarray: JSONArray): ArrayList<NotificationItem>{
            val items = ArrayList<NotificationItem>()
            var jsonObject: JSONObject
            for (i in 0 until jarray.length()) {
                jsonObject = jarray.getJSONObject(i);
                val mItem = GetNotificationItem(jsonObject);
                items.add(mItem);
            }
            return items
        }

        /**
         * Builds a MagazineItem from one article object in three stages. First the plain fields
         * are copied, then dateString is derived from the stored date, and last the attachment
         * paths from "lstAttachment" are gathered into allImages.
         */
        fun GetMagazine(data: JSONObject):MagazineItem {
            val mMagazine = MagazineItem()
            // Created before parsing starts but handed to allImages only once the whole attachment
            // loop has finished without error.
            val mImages = ArrayList<String>()
            try {
                mMagazine.id = data.getInt("ID");
            } catch (e: Exception) {
                e.printStackTrace()
                mMagazine.id = 0;
            }
            try {
                try {
                    // "_MID" is a second integer separate from "ID". Each one falls back to 0 on
                    // its own, so one bad id does not blank the other.
                    mMagazine.mId = data.getInt("_MID");
                } catch (e: Exception) {
                    e.printStackTrace()
                    mMagazine.mId = 0;
                }
                try {
                    // Magazine text fields use "_Article"-prefixed keys, unlike the
                    // "_Title"/"_Summary" keys GetItem reads for ApiItem.
                    mMagazine.title = if (data.getString("_ArticleTitle") != null && data.getString("_ArticleTitle") != "null") data.getString("_ArticleTitle") else ""
                } catch (e: Exception) {
                    e.printStackTrace()
                    mMagazine.title = "";
                }
                try {
                    mMagazine.author = if (data.getString("_ArticleAuthor") != null && data.getString("_ArticleAuthor") != "null") data.getString("_ArticleAuthor") else ""
                } catch (e: Exception) {
                    e.printStackTrace()
                    mMagazine.author = "";
                }
                try {
                    mMagazine.authorImage = if (data.getString("_ArticleAuthorImage") != null && data.getString("_ArticleAuthorImage") != "null") data.getString("_ArticleAuthorImage") else ""
                } catch (e: Exception) {
                    e.printStackTrace()
                    mMagazine.authorImage = "";
                }
                try {
                    mMagazine.summary = if (data.getString("_ArticleSummary") != null && data.getString("_ArticleSummary") != "null") data.getString("_ArticleSummary") else ""
                } catch (e: Exception) {
                    e.printStackTrace()
                    mMagazine.summary = "";
                }
                try {
                    mMagazine.description = if (data.getString("_ArticleDescription") != null && data.getString("_ArticleDescription") != "null") data.getString("_ArticleDescription") else ""
                } catch (e: Exception) {
                    e.printStackTrace()
                    mMagazine.description = "";
                }
                try {
                    mMagazine.date = if (data.getString("_ArticleDate") != null && data.getString("_ArticleDate") != "null") data.getString("_ArticleDate") else ""
                } catch (e: Exception) {
                    e.printStackTrace()
                    mMagazine.date = "";
                }

                // This step must stay after "_ArticleDate" is read, because it parses
                // mMagazine.date. If extractTimeStampLong throws, the exception is caught, and
                // dateString becomes "" while date keeps the raw text.
                try {
                    val mDate = Date(Actions.extractTimeStampLong(mMagazine.date))
                    mMagazine.dateString = Actions.formatDateTimeString(mDate)
                } catch (e: Exception) {
                    e.printStackTrace()
                    mMagazine.dateString = "";
                }
                try {
                    // A missing "lstAttachment", a non-object attachment or an attachment without
                    // "_FilePath" throws before the allImages assignment below. In that case
                    // allImages keeps whatever MagazineItem starts with, and any paths already
                    // collected are dropped. For example, [{"_FilePath":"a.jpg"},{}] leaves
                    // allImages unset rather than ["a.jpg"].
                    val jImages = data.getJSONArray("lstAttachment")
                    var jObjectImage: JSONObject
                    for (x in 0 until jImages.length()) {
                        jObjectImage = jImages.getJSONObject(x);
                        val filePath = jObjectImage.getString("_FilePath");
                        // Empty paths are skipped, so [{"_FilePath":""},{"_FilePath":"b.jpg"}]
                        // yields ["b.jpg"] and an all-empty list yields an empty allImages.
                        if (filePath.isNotEmpty()) {
                            mImages.add(filePath);
                        }
                    }
                    mMagazine.allImages = mImages;
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }catch (e: Exception) {
                e.printStackTrace()
            }
            return mMagazine;
        }

        /**
         * Returns the magazines in array order as a read-only List backed by an ArrayList. A
         * non-object element throws JSONException to the caller, and the magazines already parsed
         * are lost.
         */
        fun GetMagazines(jarray: JSONArray): List<MagazineItem> {
            val items: MutableList<MagazineItem> = ArrayList<MagazineItem>()
            var jsonObject: JSONObject
            for (i in 0 until jarray.length()) {
                jsonObject = jarray.getJSONObject(i);
                val mMagazine = GetMagazine(jsonObject)
                items.add(mMagazine)
            }
            return items
        }

        /**
         * Reads the notification shape keyed by "ID", "TitleAr", "DateSent", "TextAr" and
         * "IsRead". "TextAr" feeds both phoneNumber and description, so items from this parser
         * carry the same text in those two fields.
         */
        fun GetNotificationDetails(data: JSONObject):NotificationItem{
            val mItem = NotificationItem()
            try {
                mItem.id = data.getInt("ID");
            } catch (e: Exception) {
                e.printStackTrace()
                mItem.id = 0;
            }
            try {
                try {
                    mItem.text =
                        if (data.getString("TitleAr") != null && data.getString("TitleAr") != "null") data.getString(
                            "TitleAr"
                        ) else ""
                } catch (e: Exception) {
                    e.printStackTrace()
                    mItem.text = "";
                }
                try {
                    // DateSent is stored as the raw string. No date parsing happens here, unlike
                    // GetMagazine's dateString.
                    mItem.notificationDateTime =
                        if (data.getString("DateSent") != null && data.getString("DateSent") != "null") data.getString(
                            "DateSent"
                        ) else ""
                } catch (e: Exception) {
                    e.printStackTrace()
                    mItem.notificationDateTime = "";
                }
                try {
                    mItem.phoneNumber =
                        if (data.getString("TextAr") != null && data.getString("TextAr") != "null") data.getString(
                            "TextAr"
                        ) else ""
                } catch (e: Exception) {
                    e.printStackTrace()
                    mItem.phoneNumber = "";
                }
                try {
                    // IsRead must be numeric: "IsRead":1 and "IsRead":"1" both give 1, while a
                    // JSON boolean such as true fails getInt and falls back to 0.
                    mItem.isRead = data.getInt("IsRead");
                } catch (e: Exception) {
                    e.printStackTrace()
                    mItem.isRead = 0;
                }
                try {
                    mItem.description =
                        if (data.getString("TextAr") != null && data.getString("TextAr") != "null") data.getString(
                            "TextAr"
                        ) else ""
                } catch (e: Exception) {
                    e.printStackTrace()
                    mItem.description = "";
                }
            }catch (e: Exception) {
                e.printStackTrace()
            }
            return mItem;
        }
        /**
         * Fills the same NotificationItem fields as GetNotificationDetails from a different key
         * set: "Id", "text", "NotificationDateTime", "Column1" for phoneNumber and "Description".
         * JSONObject keys are case-sensitive, so an object that carries "ID" instead of "Id" gets
         * id 0 here.
         */
        fun GetNotificationItem(data: JSONObject):NotificationItem{
            val mItem = NotificationItem()
            try {
                mItem.id = data.getInt("Id");
            } catch (e: Exception) {
                e.printStackTrace()
                mItem.id = 0;
            }
            try {
                try {
                    mItem.text =
                        if (data.getString("text") != null && data.getString("text") != "null") data.getString(
                            "text"
                        ) else ""
                } catch (e: Exception) {
                    e.printStackTrace()
                    mItem.text = "";
                }
                try {
                    mItem.notificationDateTime =
                        if (data.getString("NotificationDateTime") != null && data.getString("NotificationDateTime") != "null") data.getString(
                            "NotificationDateTime"
                        ) else ""
                } catch (e: Exception) {
                    e.printStackTrace()
                    mItem.notificationDateTime = "";
                }
                try {
                    mItem.phoneNumber =
                        if (data.getString("Column1") != null && data.getString("Column1") != "null") data.getString(
                            "Column1"
                        ) else ""
                } catch (e: Exception) {
                    e.printStackTrace()
                    mItem.phoneNumber = "";
                }
                try {
                    mItem.isRead = data.getInt("IsRead");
                } catch (e: Exception) {
                    e.printStackTrace()
                    mItem.isRead = 0;
                }
                try {
                    mItem.description =
                        if (data.getString("Description") != null && data.getString("Description") != "null") data.getString(
                            "Description"
                        ) else ""
                } catch (e: Exception) {
                    e.printStackTrace()
                    mItem.description = "";
                }
            }catch (e: Exception) {
                e.printStackTrace()
            }
            return mItem;
        }

        /**
         * Reads "ID", "_Title", "_Number" and "_MobileNumber". Both numbers are kept as strings,
         * so a string value with a leading zero or plus sign is stored exactly as sent.
         */
        fun GetOffice(data: JSONObject):OfficeItem {
            val mOffice = OfficeItem()
            try {
                mOffice.id = data.getInt("ID")
            } catch (e: Exception) {
                e.printStackTrace()
                mOffice.id = 0
            }
            try {
                try {
                    mOffice.title =
                        if (data.getString("_Title") != null && data.getString("_Title") != "null") data.getString(
                            "_Title"
                        ) else ""
                } catch (e: Exception) {
                    e.printStackTrace()
                    mOffice.title = ""
                }
                try {
                    mOffice.number =
                        if (data.getString("_Number") != null && data.getString("_Number") != "null") data.getString(
                            "_Number"
                        ) else ""
                } catch (e: Exception) {
                    e.printStackTrace()
                    mOffice.number = ""
                }
                try {
                    mOffice.mobileNumber =
                        if (data.getString("_MobileNumber") != null && data.getString("_MobileNumber") != "null") data.getString(
                            "_MobileNumber"
                        ) else ""
                } catch (e: Exception) {
                    e.printStackTrace()
                    mOffice.mobileNumber = ""
                }
            }catch (e: Exception) {
                e.printStackTrace()
            }
            return mOffice
        }

        /**
         * Parses offices in array order. A non-object element throws to the caller, and nothing is
         * returned for the offices before it.
         */
        fun GetOffices(jarray: JSONArray): List<OfficeItem> {
            val items: MutableList<OfficeItem> = ArrayList<OfficeItem>()
            var jsonObject: JSONObject
            for (i in 0 until jarray.length()) {
                jsonObject = jarray.getJSONObject(i)
                val mOffice = GetOffice(jsonObject)
                items.add(mOffice)
            }
            return items
        }

        /**
         * Reads the integer "DKEY" into dKey, falling back to 0 if it is absent or non-numeric,
         * and reads the two reference numbers as strings. It uses the same "IDS_Number" and
         * "Ministry_Number" keys as GetUserRequest but fills the smaller RequestItem model.
         */
        fun GetRequestItem(data: JSONObject): RequestItem{
            val mItem = RequestItem()
            try {
                mItem.dKey = data.getInt("DKEY");
            } catch (e: Exception) {
                e.printStackTrace()
                mItem.dKey = 0;
            }
            try {
                try {
                    mItem.idsNumber =
                        if (data.getString("IDS_Number") != null && data.getString("IDS_Number") != "null") data.getString(
                            "IDS_Number"
                        ) else ""
                } catch (e: Exception) {
                    e.printStackTrace()
                    mItem.idsNumber = "";
                }
                try {
                    mItem.ministryNumber =
                        if (data.getString("Ministry_Number") != null && data.getString("Ministry_Number") != "null") data.getString(
                            "Ministry_Number"
                        ) else ""
                } catch (e: Exception) {
                    e.printStackTrace()
                    mItem.ministryNumber = "";
                }
            }catch (e: Exception) {
                e.printStackTrace()
            }
            return mItem;
        }

        /**
         * Collects RequestItems in array order through GetRequestItem. Only a non-object element
         * escapes as an exception.
         */
        fun GetRequestItems(jarray: JSONArray): ArrayList<RequestItem>{
            val items = ArrayList<RequestItem>()
            var jsonObject: JSONObject
            for (i in 0 until jarray.length()) {
                jsonObject = jarray.getJSONObject(i);
                val mItem = GetRequestItem(jsonObject)
                items.add(mItem);
            }
            return items
        }

        /**
         * Pairs a "Year" string with the nested "listOfData" array, which GetItems turns into
         * ApiItems. For example, {"Year":"A","listOfData":[{"ID":3}]} gives year "A" and one
         * ApiItem with id 3 and all its strings "". If "listOfData" is missing or holds a
         * non-object, apiItems is left unassigned while year is still set.
         */
        fun GetStatisticsItem(data: JSONObject): StatisticsItem {
            val mItem = StatisticsItem()
            try {
                mItem.year = if (data.getString("Year") != null && data.getString("Year") != "null") data.getString("Year") else ""
            } catch (e: Exception) {
                e.printStackTrace()
                mItem.year = "";
            }
            try {
                try {
                    val jItems = data.getJSONArray("listOfData");
                    mItem.apiItems = GetItems(jItems);
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }catch (e: Exception) {
                e.printStackTrace()
            }
            return mItem;
        }

        /**
         * Parses statistics blocks in array order. The nested list errors are caught inside
         * GetStatisticsItem, but a non-object top-level element still throws here.
         */
        fun GetStatisticsItems(jarray: JSONArray): List<StatisticsItem> {
            val items: MutableList<StatisticsItem> = ArrayList<StatisticsItem>()
            var jsonObject: JSONObject
            for (i in 0 until jarray.length()) {
                jsonObject = jarray.getJSONObject(i)
                val mItem = GetStatisticsItem(jsonObject)
                items.add(mItem)
            }
            return items
        }

        /**
         * Reads "ID", "Email", "FirstName", "LastName" and "MobileNumber". Each part falls back to
         * "" on its own, so a missing LastName still leaves FirstName and the rest intact.
         */
        fun GetUserItem(data: JSONObject): UserItem {
            val mItem = UserItem();
            try {
                mItem.id = data.getInt("ID");
            } catch (e: Exception) {
                e.printStackTrace()
                mItem.id = 0;
            }
            try {
                try {
                    mItem.email =
                        if (data.getString("Email") != null && data.getString("Email") != "null") data.getString(
                            "Email"
                        ) else ""
                } catch (e: Exception) {
                    e.printStackTrace()
                    mItem.email = "";
                }
                try {
                    mItem.firstName =
                        if (data.getString("FirstName") != null && data.getString("FirstName") != "null") data.getString(
                            "FirstName"
                        ) else ""
                } catch (e: Exception) {
                    e.printStackTrace()
                    mItem.firstName = "";
                }
                try {
                    mItem.lastName =
                        if (data.getString("LastName") != null && data.getString("LastName") != "null") data.getString(
                            "LastName"
                        ) else ""
                } catch (e: Exception) {
                    e.printStackTrace()
                    mItem.lastName = "";
                }
                try {
                    mItem.mobile =
                        if (data.getString("MobileNumber") != null && data.getString("MobileNumber") != "null") data.getString(
                            "MobileNumber"
                        ) else ""
                } catch (e: Exception) {
                    e.printStackTrace()
                    mItem.mobile = ""
                }
            }catch (e: Exception) {
                e.printStackTrace()
            }
            return mItem;
        }

        /**
         * Has no integer field. Every value, dates included, is stored as the string the server
         * sent, with "" for a missing key or the text "null". Most fields read a key of the same
         * name, but approvedDate comes from the key spelled "AprovedDate" and the two IDENTITY
         * fields keep their upper-case key names.
         */
        fun GetUserRequest(data: JSONObject):UserRequest {
            val mResult = UserRequest()
            try {
                // Read outside the main try block. Its own catch already falls back to "", so a
                // bad "IDS_Number" does not stop the remaining fields.
                mResult.idsNumber =
                    if (data.getString("IDS_Number") != null && data.getString("IDS_Number") != "null") data.getString(
                        "IDS_Number"
                    ) else ""
            } catch (e: Exception) {
                e.printStackTrace()
                mResult.idsNumber = ""
            }
            try {
                try {
                    mResult.ministryNumber =
                        if (data.getString("Ministry_Number") != null && data.getString("Ministry_Number") != "null") data.getString(
                            "Ministry_Number"
                        ) else ""
                } catch (e: Exception) {
                    e.printStackTrace()
                    mResult.ministryNumber = ""
                }
                try {
                    mResult.createdDate =
                        if (data.getString("CreatedDate") != null && data.getString("CreatedDate") != "null") data.getString(
                            "CreatedDate"
                        ) else ""
                } catch (e: Exception) {
                    e.printStackTrace()
                    mResult.createdDate = ""
                }
                try {
                    mResult.approvedDate =
                        if (data.getString("AprovedDate") != null && data.getString("AprovedDate") != "null") data.getString(
                            "AprovedDate"
                        ) else ""
                } catch (e: Exception) {
                    e.printStackTrace()
                    mResult.approvedDate = ""
                }

                try {
                    mResult.fullName =
                        if (data.getString("FullName") != null && data.getString("FullName") != "null") data.getString(
                            "FullName"
                        ) else ""
                } catch (e: Exception) {
                    e.printStackTrace()
                    mResult.fullName = ""
                }
                try {
                    mResult.status =
                        if (data.getString("Status") != null && data.getString("Status") != "null") data.getString(
                            "Status"
                        ) else ""
                } catch (e: Exception) {
                    e.printStackTrace()
                    mResult.status = ""
                }

                try {
                    mResult.IDENTITY_VALIDITY =
                        if (data.getString("IDENTITY_VALIDITY") != null && data.getString("IDENTITY_VALIDITY") != "null") data.getString(
                            "IDENTITY_VALIDITY"
                        ) else ""
                } catch (e: Exception) {
                    e.printStackTrace()
                    mResult.IDENTITY_VALIDITY = ""
                }

                try {
                    mResult.IDENTITY_NBR =
                        if (data.getString("IDENTITY_NBR") != null && data.getString("IDENTITY_NBR") != "null") data.getString(
                            "IDENTITY_NBR"
                        ) else ""
                } catch (e: Exception) {
                    e.printStackTrace()
                    mResult.IDENTITY_NBR = ""
                }
                try {
                    mResult.visaNumber =
                        if (data.getString("VisaNumber") != null && data.getString("VisaNumber") != "null") data.getString(
                            "VisaNumber"
                        ) else ""
                } catch (e: Exception) {
                    e.printStackTrace()
                    mResult.visaNumber = ""
                }
                try {
                    mResult.visaProductionDate =
                        if (data.getString("VisaProductionDate") != null && data.getString("VisaProductionDate") != "null") data.getString(
                            "VisaProductionDate"
                        ) else ""
                } catch (e: Exception) {
                    e.printStackTrace()
                    mResult.visaProductionDate = ""
                }

                try {
                    mResult.visaExpiryDate =
                        if (data.getString("VisaExpiryDate") != null && data.getString("VisaExpiryDate") != "null") data.getString(
                            "VisaExpiryDate"
                        ) else ""
                } catch (e: Exception) {
                    e.printStackTrace()
                    mResult.visaExpiryDate = ""
                }
            }catch (e: Exception) {
                e.printStackTrace()
            }
            return mResult;
        }

        @Throws(JSONException::class)
        fun GetUserRequests(jarray: JSONArray): ArrayList<UserRequest> {
            val items = ArrayList<UserRequest>()
            var jsonObject: JSONObject
            for (i in 0 until jarray.length()) {
                jsonObject = jarray.getJSONObject(i);
                val mResult = GetUserRequest(jsonObject)
                items.add(mResult)
            }
            return items
        }
    }
}
