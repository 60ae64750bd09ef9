/*
 * Checked exception for a failed SCSI command, carrying public status fields that callers fill in
 * after construction; toString returns only the text given to the constructor.
 */
package jalterix;

public class IssueScsiCmdException extends Exception
{
  public int status;
  public int addStatus;
  public int ioOpStatus = 0;
  public int targetStatus = 0;
  public int checkRedo1 = 0;
  public int checkRedo2 = 0;

  public String excptString = "";

  public IssueScsiCmdException(String excptStr)
  {
    excptString = excptStr;
  }

  @Override
  public String toString()
  {
    return excptString;
  }
}
