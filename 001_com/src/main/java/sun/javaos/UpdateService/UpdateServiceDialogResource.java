/*
 * Supplies the English texts, keyed by name, for the dialogs UpdateService shows: the yes/no
 * choice before an update, the progress and reboot notices, and the error after a failed update.
 */
package sun.javaos.UpdateService;

import java.util.ListResourceBundle;

/**
 *
 * This class defines the set of button labels to be displayed for the
 * Update JavaStation firmware dialog boxes.
 */

public class UpdateServiceDialogResource extends ListResourceBundle {

  /**
   * Returns the shared static table itself, so callers get the same array each time.
   */
  public Object[][] getContents() {
	return contents;
  }

  /**
   * Keys must match the strings UpdateService passes to getString. The yes and no labels are set
   * in that order, and UpdateService treats the second button, number 2, as refusing the update.
   */
  static final Object[][] contents = {
    {"flashupdatedialog.button.yes",		"Yes" },
    {"flashupdatedialog.button.no", 		"No" },
    {"flashupdatedialog.button.dismiss",	"Ok" },
    {"flashupdatedialog.title.decide",		"Download new JavaStation software" },
    {"flashupdatedialog.title.inprogress",	"Software download in progress" },
    {"flashupdatedialog.title.failed",		"Unable to download new software" },
    {"flashupdatedialog.title.reboot",		"Please reboot" },
    {"flashupdatedialog.message.decide",	"There is new software available for your JavaStation.\nThe software may take a while to download.\nClick on \"Yes\" to get the new software now, else click\non \"No\" to continue with existing JavaStation software." },
    {"flashupdatedialog.message.inprogress",	"Dowloading new JavaStation software now.\nThe software may take a while to download.\nPlease be patient and don't interrupt the download\nYour JavaStation will automatically restart when it is ready." },
    {"flashupdatedialog.message.failed",	"The attempt to download the new JavaStation software failed.\nOperation of your JavaStation will continue with the existing software.\nPlease notify your system administrator." },
    {"flashupdatedialog.message.reboot",	"The JavaStation has finished downloading new software.\nPlease power cycle the machine to get the new software." },
  };
}
