package sun.javaos.PPP;

import java.util.NoSuchElementException;
import java.util.Vector;

import sun.javaos.CondDebug;

/**
 * profileName and profileData are parallel vectors. The name at index i belongs to the ProfileObj
 * at index i, so every add or remove must change both at the same index.
 */
class  ConnectionProfile
{
  Vector profileName;  // Name of the profiles
  Vector profileData; // profile data for each name
  SavedProfile savedProfile;

  /**
   * create a connection profile manager
   * @param a saved profile from flash.
   * @param user name
   */
  public ConnectionProfile(String savedProfileAsString, String userName)
  {
      this(null, savedProfileAsString, userName);
  }

  /**
   * create a connection profile manager
   * @param connect mode to be used as the default
   * @param a saved profile from flash.
   * @param user name
   */
  public ConnectionProfile(String connectModeString,
                           String savedProfileAsString,
                           String userName)
  {
    profileName = new Vector();
    profileData = new Vector();

    savedProfile = new SavedProfile(connectModeString,savedProfileAsString, userName);

    String s;
    // At construction only a non-null saved profile is loaded into memory.
    if((s=savedProfile.getProfile()) != null)
        add(s);

  }

  /**
   *  does profile specified exist?
   */
  public boolean existsProfile(String profileString)
  {
    // search through the current list to see if we already have the
    // profile.
    int index = profileName.indexOf(profileString);
    if(index <= -1)            // not found
      return false;
    else
      return true;

  }

  /**
   * save profile
   */
  public void save(String s)
  {
      // The string goes to savedProfile even when add drops it because it cannot be parsed.
      add(s);
      savedProfile.setProfile(s);
  }


  /**
   * add profile to memory
   */
  public synchronized void add(String profileAsString)
  {
     ProfileObj pObj;

    // A string that ProfileObj rejects with NoSuchElementException is ignored, and nothing is
    // added.
    try {
       pObj = new ProfileObj(profileAsString);
    } catch (NoSuchElementException ne) {
       return;
    }

    CondDebug.println(2039, 3, "add" + profileAsString+
                      "\npObj.profileName ="  + pObj.profileName+
                      "\npObj.script="+pObj.script);

    // search through the current list to see if we already have the
    // profile.
    int index = profileName.indexOf(pObj.profileName);
    // A duplicate name replaces the existing entry in place. This keeps names unique and keeps the
    // entry's position.
    if(index > -1){            // found
      profileName.setElementAt(pObj.profileName,index);
      profileData.setElementAt(pObj, index);
      return;
    }

    // not found, so just add it.
    profileName.addElement(pObj.profileName);
    profileData.addElement(pObj);
  }

  /**
   * remove profile from memory
   */
  public synchronized void remove(String profileString)
  {
    // search through the current list and locate this profile.
    int index = profileName.indexOf(profileString);
    // The name must exist. Both vectors shift down together, so the pairs stay aligned.
    profileName.removeElementAt(index);
    profileData.removeElementAt(index);
    // A deleted profile is gone from the saved file too.
    String s = savedProfile.getProfile();
    if (s != null && s.startsWith(profileString + "|")) savedProfile.setProfile("");
  }
}
