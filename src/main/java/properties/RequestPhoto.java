/*
 * Requests a contact's photo by first placing a new UserProperties entry in property_obj under the
 * node key. If the key is the local user, the photo is filled from the local Photo preference.
 * Otherwise a request carrying the local address or key goes toward the peer. GlobalVar.SERVER_ID
 * chooses the transport: mode 1 sends directly to the user's IP and port, and other modes route
 * through SendMsg or fall back to a direct send. In server modes with GlobalVar.lspro set, a
 * status-history request covering the last three days follows the photo request.
 */
package properties;

import editor.SendUserDetail;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

import mainPage.GlobalVar;
import mainPage.MainInterface;
import mainPage.UserRecord;

import serviceTool.FileSend;
import serviceTool.SendMsg;

import settings.Setting;

public class RequestPhoto {

    MainInterface accessMain;

    public RequestPhoto(MainInterface accessMain) {
        this.accessMain = accessMain;
    }

    public void sendPhotoRequest(String node_key) {

        UserProperties obj = new UserProperties(1, node_key);
        UserProperties.property_obj.put(node_key, obj);

        if (GlobalVar.SERVER_ID == 1) {
            UserRecord user_obj = SendUserDetail.user_list.get(node_key);

            String address = user_obj.IP;
            // Drops the first character of the stored address before comparing it with the local
            // IP and before using it as the send target.
            String ip = address.substring(1, address.length());

            if (ip.equalsIgnoreCase(GlobalVar.ip.trim())) {
                // For the local user the photo comes straight from preferences, and no network
                // message is sent.
                obj.setPhoto(Setting._pref.get("Photo", ""), true);
            } else {
                // The request carries the local IP followed by the fixed port 14110.
                String sendPhoto = "\024K" + GlobalVar.ip.trim() + ":14110";
                SendUserDetail sendResponse = new SendUserDetail(accessMain);
                sendResponse.sendUser(ip, sendPhoto, user_obj.PORT);
            }
        } else {

            // The local key is chosen as in Properties.fileTransfer: Server_Key in mode 2,
            // otherwise rs_obj.remoteKey.
            String lkey = "";
            if (GlobalVar.SERVER_ID == 2) {
                lkey = accessMain.getLSObject().Server_Key.trim();
            } else {
                lkey = GlobalVar.rs_obj.remoteKey.trim();
            }

            if (node_key.equalsIgnoreCase(lkey)) {
                obj.setPhoto(Setting._pref.get("Photo", ""), true);
            } else {
                // The key's first "_" part decides routing and the second is the user id. "0_42"
                // is packed directly to "K42", while "3_42" goes through PackWithLS via "L3" to
                // "42".
                String[] split_userid = node_key.split("_");

                UserRecord user_obj = SendUserDetail.user_list.get(node_key);

                // SERVER is a string, and only the exact text "true" takes this branch.
                if (user_obj.SERVER.equals("true")) {

                    int id = GlobalVar.SERVER_ID;
                    String sendPhoto = "";

                    if (id == 2) {
                        sendPhoto = "\024K" + accessMain.getLSObject().Server_Key.trim();
                    } else {
                        sendPhoto = "\024K" + GlobalVar.rs_obj.remoteKey.trim();
                    }

                    // Modes 2 and 3 send the same message and differ only in the boolean flag
                    // passed to Pack or PackWithLS. Any other mode sends nothing from this branch.
                    if (split_userid[0].trim().equals("0")) {
                        if (id == 2) {
                            SendMsg sendResponse = new SendMsg(accessMain);
                            sendResponse.Pack(2, "K" + split_userid[1].trim(), sendPhoto, false, true, false);
                        } else if (id == 3) {
                            SendMsg sendResponse = new SendMsg(accessMain);
                            sendResponse.Pack(2, "K" + split_userid[1].trim(), sendPhoto, true, true, false);
                        }
                    } else {
                        if (id == 2) {
                            SendMsg sendResponse = new SendMsg(accessMain);
                            sendResponse.PackWithLS(2, "L" + split_userid[0].trim(), split_userid[1].trim(), sendPhoto, false);
                        } else if (id == 3) {
                            SendMsg sendResponse = new SendMsg(accessMain);
                            sendResponse.PackWithLS(2, "L" + split_userid[0].trim(), split_userid[1].trim(), sendPhoto, true);
                        }
                    }

                } else {

                    // Uses the LS object's Server_Key whatever the mode, unlike the branch above.
                    // When loc_server is set it packs type 12 with the bare user id rather than
                    // type 2 with a "K" prefix.
                    String sendPhoto = "\024K" + accessMain.getLSObject().Server_Key.trim();
                    if (accessMain.getLSObject().loc_server) {
                        SendMsg sendResponse = new SendMsg(accessMain);
                        sendResponse.Pack(12, split_userid[1].trim(), sendPhoto, false, true, false);
                    } else {

                        String address = user_obj.IP;
                        String ip = address.substring(1, address.length());

                        SendUserDetail sendResponse = new SendUserDetail(accessMain);
                        sendResponse.sendUser(ip, sendPhoto, user_obj.PORT);
                    }
                }
            }

            // Runs after either outcome above, including the local-user case.
            if (GlobalVar.lspro) {
                requestStatusHistory(node_key);
            }
        }
    }

    /**
     * Joins the node key, the date three days back, today's date, the tag "SHP" and a request id
     * with "<D<", then sends the result as message type 19. With fileid 7 and Server_Key "S1", the
     * id is "7~S10", because the trailing 0 is appended as text.
     */
    protected void requestStatusHistory(String node_key) {
        GregorianCalendar gc = new GregorianCalendar();
        Date dated = gc.getTime();
        String cdate = new SimpleDateFormat("MM/dd/yyyy").format(dated);

        // Today's date is formatted before the calendar is moved back three days, so the two dates
        // differ.
        gc.add(Calendar.DATE, -3);
        String fkey = FileSend.fileid + "~" + accessMain.getLSObject().Server_Key.trim() + 0;
        // Advances the shared counter so the next request id is different.
        FileSend.fileid++;
        Date previous = gc.getTime();
        String previousdate = new SimpleDateFormat("MM/dd/yyyy").format(previous);
        String statusRequest = node_key + "<D<" + previousdate + "<D<" + cdate + "<D<" + "SHP" + "<D<" + fkey;

        SendMsg send = new SendMsg(accessMain);
        send.Pack(19, "", statusRequest, false, true, false);
    }
}
