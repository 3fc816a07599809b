/*
 * Reassembles framed commands from incoming byte chunks and passes each key and value to a
 * processor. setByte appends a chunk to a buffer kept between calls, unpack cuts complete frames
 * from its front, and process turns each payload into text according to the frame's flag byte,
 * then splits it on semicolons. The lspro flag given with each chunk chooses whether settings and
 * the processor come from the main interface's LS object or from GlobalVar.rs_obj.
 */
package serviceTool;

import java.io.UnsupportedEncodingException;

import mainPage.GlobalVar;
import mainPage.MainInterface;
import mainPage.messenger;

public class CmdUnpack {

    private boolean lspro;
    /**
     * Bytes received but not yet consumed; this carries a partial frame over to the next setByte
     * call and is nulled when a chunk ends exactly on a frame boundary.
     */
    private byte[] receive_byte;
    private int len;
    byte content[];
    private MainInterface accessMain;

    public CmdUnpack(MainInterface accessMain) {
        this.accessMain = accessMain;
    }

    /**
     * Only the first len bytes of content are used.
     */
    protected void setByte(boolean lspro, int len, byte[] content) {
        this.lspro = lspro;
        this.len = len;
        this.content = content;
        unpack();
    }

    private void unpack() {
        try {

            // When the buffer is null, as before the first chunk or after one ended exactly on a
            // frame, reading its length throws, and the catch starts a fresh buffer from this
            // chunk.
            if (receive_byte.length > 0) {
                int first_offset = receive_byte.length;
                byte tmp[] = receive_byte;
                receive_byte = new byte[first_offset + len];
                System.arraycopy(tmp, 0, receive_byte, 0, tmp.length);
                System.arraycopy(content, 0, receive_byte, first_offset, len);

            } else {
                receive_byte = new byte[len];
                System.arraycopy(content, 0, receive_byte, 0, len);

            }

        } catch (Exception e) {
            receive_byte = new byte[len];
            System.arraycopy(content, 0, receive_byte, 0, len);
        }
        byte data[] = new byte[0];
        boolean lflag = true;

        //process the commands using key maps
        try {
            while (lflag) {
                //first 2 bytes represent the length of the actual command with flag
                int iBStart = 0;
                // Frame layout is a two-byte big-endian length counting the flag and the payload,
                // then the flag byte, then the payload; for example 0x00 0x05, a flag, then four
                // bytes gives lenMsg 4 once the flag is subtracted.
                int start = receive_byte[iBStart] & 0xFF;
                iBStart = iBStart + 1;
                int s = receive_byte[iBStart] & 0xFF;
                int lenMsg = (start * 256) + s;
                lenMsg = lenMsg - 1;
                // An incomplete frame stops the loop and stays buffered until more bytes arrive.
                if (lenMsg > (receive_byte.length - 3)) {
                    break;
                }
                iBStart = iBStart + 1;
                int val = receive_byte[iBStart] & 0xFF; //flag for encryption & compression
                iBStart = iBStart = iBStart + 1;

                data = new byte[lenMsg];
                System.arraycopy(receive_byte, iBStart, data, 0, lenMsg);
                iBStart = iBStart + lenMsg;

                //set the receive_byte to null to get other commands
                if (iBStart == receive_byte.length) {
                    receive_byte = null;
                    process(data, val);
                    lflag = false;
                    break;
                }

                //retrieve the other commands
                int rlen = receive_byte.length;
                // Keeps only the unread tail, so the next pass parses from offset zero.
                if (rlen > iBStart) {
                    int diff = rlen - iBStart;

                    byte[] bTemp = new byte[diff];
                    System.arraycopy(receive_byte, iBStart, bTemp, 0, diff);
                    receive_byte = bTemp;
                }
                process(data, val);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void process(byte received[], int flag) {

        //decompress a data if needed
        //decrypt the data if needed
        //process the commands using key maps
        String rcmd = "";
        try {
            // Flag 0x00 and any unlisted flag decrypt only when the chosen object's encrypt is
            // set. 0x04 and 0x06 are plain text. 0x05 clears startCrypt on the LS side but
            // decrypts on the other side while startCrypt is set. 0x07 is inflated by
            // Compress.dCompress, and 0x09 and 0x0B prefix the text with '&' or '-'.
            switch (flag) {
                case 0x00:
                    if (lspro) {
                        if (accessMain.getLSObject().encrypt == true) {
                            rcmd = new String(accessMain.getLSObject().crypt_obj.decrypt(received), messenger.ENCODE);
                        } else {
                            rcmd = new String(received, messenger.ENCODE);
                        }
                    } else {
                        if (GlobalVar.rs_obj.encrypt == true) {
                            rcmd = new String(GlobalVar.rs_obj.crypt_obj.decrypt(received), messenger.ENCODE);
                        } else {
                            rcmd = new String(received, messenger.ENCODE);
                        }
                    }

                    break;
                case 0x04:

                    rcmd = new String(received, messenger.ENCODE);
                    break;
                case 0x05:
                    if (lspro) {
                        accessMain.getLSObject().startCrypt = false;
                        rcmd = new String(received, messenger.ENCODE);

                    } else {
                        if (GlobalVar.rs_obj.startCrypt == true) {
                            rcmd = new String(GlobalVar.rs_obj.crypt_obj.decrypt(received), messenger.ENCODE);
                        } else {
                            rcmd = new String(received, messenger.ENCODE);
                        }
                    }

                    break;
                case 0x06:
                    rcmd = new String(received, messenger.ENCODE);
                    break;
                case 0x07:
                    Compress comObj = new Compress();
                    byte result[] = comObj.dCompress(received);
                    rcmd = new String(result, messenger.ENCODE);

                    break;
                case 0x09:
                    rcmd = '&' + new String(received, messenger.ENCODE);
                    break;
                case 0x0B:
                    rcmd = '-' + new String(received, messenger.ENCODE);
                    break;
                default:
                    if (lspro) {
                        if (accessMain.getLSObject().encrypt == true) {
                            rcmd = new String(accessMain.getLSObject().crypt_obj.decrypt(received), messenger.ENCODE);
                        } else {
                            rcmd = new String(received, messenger.ENCODE);
                        }
                    } else {
                        if (GlobalVar.rs_obj.encrypt == true) {
                            rcmd = new String(GlobalVar.rs_obj.crypt_obj.decrypt(received), messenger.ENCODE);
                        } else {
                            rcmd = new String(received, messenger.ENCODE);
                        }
                    }

                    break;
            }
        } catch (UnsupportedEncodingException uee) {
            uee.printStackTrace();
        }
        int pos = 0, index;
        // Each command ends in a semicolon, so text after the last one is ignored.
        while ((index = rcmd.indexOf(";", pos)) != -1) {
            String loc_str = rcmd.substring(pos, index);
            // The first character's code is the command key and the rest is its value.
            int command = loc_str.charAt(0);
            String value = loc_str.substring(1, loc_str.length());
            // Order matters: a literal '^' becomes "<D<" first, so the '^' restored from ">Z>" is
            // not turned again; ">H>" restores a ';' that could not be sent as a separator.
            String rep = value.replaceAll("\\^", "<D<");
            String str_replace = rep.replaceAll(">H>", ";");
            String _replace = str_replace.replaceAll(">Z>", "\\^");

            if (lspro) {
                accessMain.getLSObject().connect_obj.process_obj.setValue(command, _replace.trim());
            } else {
                GlobalVar.rs_obj.connect_obj.process_obj.setValue(command, _replace.trim());
            }
            pos = index + 1;
        }

    }

}
