/*
 * Declares integer constants that any class implementing CAD can use by their bare names, in two
 * separate numbering runs. The first run, from None = 0 upward, gives every name its own value,
 * though the values skip around and are not in line order. The second run, from all = 1, reuses
 * numbers from the first, so a bare int does not say which run it came from. All of them are
 * compile-time constants, so they can serve as switch case labels.
 */
package editor;

public interface CAD {

	/**
	 * Zero belongs only to this name; no other constant in either run is 0, so an int field left
	 * at Java's default value compares equal to None.
	 */
	public final static int None = 0;
	public final static int Chat = 1;
	public final static int Slogin = 2;
	public final static int Logout = 3;
	public final static int Sping = 4;
	public final static int RefreshReply = 5;
	public final static int ChangeStatus = 6;
	public final static int ChangeStatusRemote = 7;
	public final static int ChangeName = 8;
	public final static int ChangeNameRemote = 9;
	public final static int ChangeGender = 10;
	public final static int ChangeGenderRemote = 11;
	public final static int UserReply = 12;
	public final static int RemoteUserReply = 13;
	public final static int IdenticalName = 14;
	public final static int LoginChatServer = 15;
	public final static int LoginFailChatServer = 16;
	public final static int LogoutChatServer = 17;
	public final static int LoginOMessengerServer = 18;
	public final static int LogoutOMessengerServer = 19;
	public final static int SendPhoto = 20;
	public final static int ReceivePhoto = 21;
	public final static int AutoInstaller = 22;
	public final static int ViewLog = 23;
	public final static int ClearLog = 24;
	public final static int SendLogToAdmin = 25;
	public final static int SettingsToAdmin = 26;
	public final static int SettingsFromAdmin = 27;
	public final static int DefaultSettingsAdmin = 28;
	public final static int SystemInformation = 29;
	public final static int SendSystemInformation = 30;
	public final static int SendCurrentTime = 31;
	/**
	 * This value breaks the run: it sits at 126 between 31 and 33, so 32 has no name and 126 is
	 * already taken here rather than after 125. A new name given 126 elsewhere would share this
	 * value.
	 */
	public final static int SendSystemTimeSettings = 126;
	public final static int SystemTimeSettings = 33;
	public final static int GroupNameChangebyAdmin = 34;
	public final static int FinishedAutoInstall = 35;
	public final static int FileStartSend = 36;
	public final static int LocalFileStartSend = 37;
	public final static int FileAcceptResponse = 38;
	public final static int FileReceiveSAServer = 39;
	public final static int CloseFrmsend = 40;
	public final static int CloseFrmreceiveSA = 41;
	public final static int CloseFrmsendSA = 42;
	public final static int CloseFrmreceive = 43;
	public final static int UnableSendFile = 44;
	public final static int BreakFile = 45;
	public final static int BreakFileServer = 46;
	public final static int FilecancelFrmSend = 47;
	public final static int FilecancelFrmSendSA = 48;
	public final static int ReplyToPing = 49;
	public final static int UserTypingMsg = 50;
	public final static int MailRead = 51;
	public final static int ReceiveMail = 52;
	public final static int Offlinemail = 53;
	public final static int ChangeGroup = 54;
	public final static int ChangeGroupRemote = 55;
	public final static int GlobalGroupFind = 56;
	public final static int GlobalGroupRemote = 57;
	public final static int GroupChat = 58;
	public final static int SendFileSize = 59;
	public final static int OfflineMsg = 60;
	public final static int LoginRemoteUser = 61;
	public final static int SaveDefaultSettings = 62;
	public final static int GlobalGroupUser = 63;
	public final static int GroupChatInvite = 64;
	public final static int LoginTerminalService = 65;
	public final static int LoginAdmin = 66;
	public final static int GroupChatVoiceInvite = 67;
	public final static int FileTransferUserDetail = 68;
	public final static int FileTransferUserDetailRemote = 69;
	public final static int RestrictFileTransfer = 70;
	public final static int AcceptFileTransfer = 71;
	public final static int SendFileDetail = 72;
	public final static int SendFileData = 73;
	public final static int LoginPlugin = 74;
	public final static int ChatServerToPlugin = 75;
	/**
	 * Numbering jumps from 75 to 77; 76 has no name in this interface.
	 */
	public final static int GroupVoiceChatClose = 77;
	public final static int SendBuzz = 78;
	public final static int SendBLockMsg = 79;
	public final static int RejectVoiceChat = 80;
	public final static int InviteVoiceChat = 81;
	public final static int LogoutRemote = 82;
	public final static int GroupChatTypingMsg = 83;
	public final static int MessageOpen = 84;
	public final static int Remind = 85;
	public final static int Blink = 86;
	public final static int RequestRegID = 87;
	public final static int SendRegID = 88;
	public final static int Registration = 89;
	public final static int RequestRemoteDesktop = 90;
	public final static int RemoteDesktopGranded = 91;
	public final static int CloseFormRemoteDesktop = 92;
	public final static int AcceptRemote = 93;
	public final static int NetuserLogin = 94;
	public final static int FileTransferDone = 95;
	public final static int GroupUserAdd = 96;
	public final static int GroupUserRemove = 97;
	public final static int RejectGroupVoiceChat = 98;
	public final static int ChangeUserIP = 99;
	public final static int ApplySettingsbyAdmin = 100;
	public final static int SendDefaultSettings = 101;
	public final static int SettingsToAdminFinish = 102;
	public final static int SendLogToAdminFinish = 103;
	public final static int StatusChangeToAdmin = 104;
	public final static int LogoutTerminalService = 105;
	
	/**
	 * The run carries on from 105 after the blank line; blank-line grouping does not restart the
	 * numbers.
	 */
	public final static int RefreshUsersPlugin = 106;
	public final static int Connectplugin = 107;
	public final static int OfflineUsersToPlugin = 108;
	public final static int RemoveOffUserToPlugin = 109;
	public final static int FileTransferCancel = 110;
	public final static int LocalFileTransferDone = 111;
	public final static int RemoteUserDetails =  112;
	public final static int LocalFileAcceptResponse = 113;
	public final static int FileAcceptSend = 114;
	public final static int RequestFileData = 115;
	/**
	 * After 115 the values 116 to 120 are skipped, and 123 is skipped after 122; a new name must
	 * be checked against the whole list, since 126 is used further up.
	 */
	public final static int NOOperation = 121;
	public final static int OMessengerServerAdmin = 122;

	public final static int OfflineFilecancel = 124;
	public final static int CSConnected = 125;
	public final static int PhotoToAdmin = 127;
	
	/**
	 * From 127 the next value is 138, leaving 128 to 137 without names.
	 */
	public final static int PluginList = 138;
	public final static int PluginListFileReceive = 139;
	public final static int PluginListAcceptResponse = 140;
	public final static int PluginIcon = 141;
	public final static int PluginIconFileReceive = 142;
	public final static int PluginIconAcceptResponse = 143;
	public final static int ChangePassword = 144;
	public final static int OfflineUser = 145;
	
	/**
	 * 146 to 160 are skipped before this block, which then runs 161 to 173 with no gaps.
	 */
	public final static int LoginFailLocalUser = 161;
	public final static int LocalUserDetails = 162;
	public final static int OMRegID = 163;
	public final static int ViewStatusHistory = 164;
	public final static int StatusHistoryAcceptResponse = 165;
	public final static int StatusHistoryFileReceive = 166;
	public final static int PluginToken = 167;
	public final static int UserSettingsFileReceive = 168;
	public final static int UserSettingsAcceptResponse = 169;
	public final static int UserPhotoFileReceive = 170;
	public final static int UserPhotoAcceptResponse = 171;
	public final static int RequestUserPhoto = 172;
	public final static int ClearUserPhoto = 173;
	/**
	 * This is the highest value in the first run; 174 to 181 have no names.
	 */
	public final static int EncryptLogin = 182;
	
	/**
	 * Fields of an interface are implicitly public, static and final, so this run is constant even
	 * though final is not written. Its numbers overlap the first run (Chat and all are both 1), so
	 * code must know from context which run a value belongs to.
	 */
	public static int all 				= 1;
	public static int SINGLE_USER		= 2;
	public static int MULTIPLE_USER		= 3;
	public static int REMOTE_USER_PROCESS	= 4;
	public static int OTHERS			= 5;
	public static int LOCAL_USER_PROCESS	= 6;
	public static int LS_TO_LS		= 7;
	public static int FILE_SEND_REQUEST	= 8;
	public static int FILE_ACCEPT		= 9;
	/**
	 * 10 is skipped; the run goes 9, then 11.
	 */
	public static int FILE_CANCEL		= 11;
	public static int LOCAL_SINGLE_USER	= 12;
	public static int LOCAL_MULTIPLE_USER	= 13;
	public static int LocalFile_Send_Request	= 14;
	/**
	 * RemoteID repeats 13, the value of LOCAL_MULTIPLE_USER, so an equality test against either
	 * name also matches the other, and one switch cannot list both as case labels without a
	 * duplicate-label compile error.
	 */
	public static int RemoteID			= 13;
	/**
	 * After 14 the run resumes at 17; 15 and 16 have no names.
	 */
	public static int OFFLINE_MESSAGE	= 17;
	public static int OFFLINE_FILE_SEND_REQUEST	= 18;
	public static int STATUS_HISTORY_REQUEST = 19;
	public static int USERSETTINGS_SEND_REQUEST = 20;
	public static int USERPHOTO_SEND_REQUEST = 21;
}
