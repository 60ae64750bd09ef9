/*
 * Reads a sectioned text definition of a storage enclosure view and keeps the parsed layout in
 * fields for the getters below. parseCtlrDef and parseJBODDef find the file on disk, over HTTP
 * from codeBase, or as a classpath resource, then walk it one section at a time. A line beginning
 * with ':' names a section, getItemIndex maps that name to an item code or a SAFTECode table
 * index, and the lines up to the next header fill picture names, grid sizes, id and drawer grids,
 * controller positions and LED lists. All results live in instance fields shared by both parse
 * methods, so row and column counts must precede the grids that use them, and recalCtlrPos needs
 * the parsed positions.
 */
package jalterix.view.model;

import jalterix.Device;
import jalterix.SAFTE.SAFTECode;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.StreamTokenizer;
import java.io.StringReader;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;

/**
 *
 * <p>Title: Auto Gen Raid Class View Definition file parser.</p>
 */

public class ParseDef {


/******************************************************************************************
 * Constants - Parameters
 *****************************************************************************************/
    public static final int ITEM_LAYOUT     = 100;
    /**
     * Section codes that getItemIndexByName returns for the named sections. They share one int
     * space with the SAFTECode.SAFTESTRING positions the same method returns for other names, so
     * the parse switches can tell them apart only while no table position reaches 100.
     */
    public static final int ITEM_NUM_OF_ROW = 101;
    public static final int ITEM_NUM_OF_COL = 102;
    public static final int ITEM_DISK_DIRECTION    = 103;
    public static final int ITEM_LCD        = 104;
    public static final int ITEM_DISK_TYPE  = 105;
    public static final int ITEM_DRAWER_DEF = 106;
    public static final int ITEM_MAP        = 200;


/******************************************************************************************
 * Class Variables
 *****************************************************************************************/
    boolean enclosure = false;
    /**
     * Set by a dual-single YES entry in a controller layout section. Nothing in this class sets it
     * back to false, so it stays true for later parses on the same instance.
     */
    boolean dualSingle = false;

    /**
     * LED lists keyed by the Integer section code they were read under: 0, 1, 2 or 11 for
     * SAFTE-indexed sections and ITEM_LCD for the lcd section. Each value is an ArrayList of Led
     * that every led entry appends to, so repeated sections or repeated parses accumulate.
     */
    public Hashtable leds = new Hashtable();
    /**
     * Layout picture from a controller parse. The JBOD parse writes JBODlayoutPic instead, and
     * getLayout picks between the two by the enclosure flag.
     */
    String layoutPic;
    String lcdPic;
    String JBODlayoutPic;
    String controllerPic;
    String coverPic;
    /**
     * Rotation per controller slot. redundantRotate writes index 1 only, so index 0 keeps its
     * initial 0.
     */
    int[] ctlrRotate = new int[2];
    /**
     * Controller placement indexed [controller][axis][rotation]. Controller 0 comes from pos0 and
     * controller 1 from any other pos word; axis 0 is x and axis 1 is y; rotation 0 holds the
     * parsed point and recalCtlrPos fills rotations 1 to 3.
     */
    int[][][] conPos = new int[2][2][4];
    int diskDirection;
    int numOfRow, numOfCol;
    int type_enclosure, type_controller, type_lcd;
    int typecount = 0;
    boolean smallDisk = false;
    /**
     * Grid of numOfRow by numOfCol ids from the map section; it stays null until that section has
     * a non-blank line.
     */
    int[][] idMap;
    /**
     * Stays null until a drawerdef section has a non-blank line, and hasDrawer tests exactly that.
     */
    int[][] drawerBorderMap = null;
    /**
     * Trimmed file name as passed to the most recent parse call.
     */
    public String file = null;
    /**
     * An empty string selects local files and classpath lookup; any other value gives the HTTP
     * host to read from. It must not be null, since both parse methods call equals on it.
     */
    String codeBase;
    /**
     * Handed unchanged to each Led this parser creates.
     */
    HashMap ledMap;


/******************************************************************************************
 * Public Methods
 *****************************************************************************************/

//-----------------------------------------------------------------------------
//!    name:           ParseDef
//!    description:    contructor for class
//!    input:
//!        ledMap, codeBase
//!    output:
//!        N/A
//-----------------------------------------------------------------------------
public ParseDef(HashMap ledMap, String codeBase)
{
    this.codeBase = codeBase;
    this.ledMap = ledMap;
}

//-----------------------------------------------------------------------------
//!    name:           parseCtlrDef
//!    description:    This function parses the controller definition file.
//!    input:
//!        file - definition file name
//!    output:
//!        N/A
//-----------------------------------------------------------------------------
public void parseCtlrDef(String file)
{
  // Trimming first keeps stray spaces out of the paths and the URL built from the name.
  if (file != null)
    file = file.trim();
  // Stored before the local variable is rewritten to a resolved path below, so the field keeps the
  // bare name without a directory prefix.
  this.file = file;
  // Marks this as a controller parse so getLayout returns layoutPic; parseJBODDef clears it.
  enclosure = true;
  BufferedReader in = null;

  try
  {
      // Without a codeBase the name is looked for under Device.modelDefinePath from the working
      // directory, then one and then two levels up, and the first path that exists replaces file.
      // For example, when only the ../ form exists, file becomes that ../ path.
      if (codeBase.equals(""))
      {
          if ((new File(Device.modelDefinePath + file)).exists())
              file = Device.modelDefinePath + file;
          else if ((new File("../" + Device.modelDefinePath + file)).exists())
              file = "../" + Device.modelDefinePath + file;
          else if ((new File("../../" + Device.modelDefinePath + file)).exists())
              file = "../../" + Device.modelDefinePath + file;
          // A match that is a regular file is read directly. Otherwise modelDefinePath is
          // prepended to the current value of file and the result is opened through
          // Device.class.getResource, which resolves it against Device's package unless it begins
          // with a slash.
          if ((new File(file)).isFile())
              in = new BufferedReader(new FileReader(new File(file)));
          else
          {
              file = Device.modelDefinePath + file;
              in = new BufferedReader(new InputStreamReader(Device.class.getResource(file).openStream()));
          }
      }
      else
      {
          try
          {
              // The host is codeBase lowercased with every http: and every slash removed, and the
              // definition name becomes the path, so a codeBase of scheme, host and trailing slash
              // yields just the host. Any exception while building or opening the URL falls back
              // to a classpath resource named by the bare file, without the modelDefinePath prefix
              // that the local branch adds.
              URL url = new URL("http", codeBase.toLowerCase().replaceAll("http:","").replaceAll("/",""), "/" + file);
              in = new BufferedReader(new InputStreamReader(url.openStream()));
          }
          catch (Exception e)
          {
              in = new BufferedReader(new InputStreamReader(Device.class.getResource(file).openStream()));
          }
      }

      String line = null;
      int itemIndex = -1;
      int inItem =-1;
      StreamTokenizer tokens;
      int tt;
      // Lines before the first recognised header are skipped. If no header is found, itemIndex
      // stays -1 and the section loop never runs.
      while((line = in.readLine()) != null)
      {
          if ((itemIndex =  getItemIndex(line)) != -1)
              break;
      }
      // Each pass handles one section. Its inner loop reads up to and including the next header
      // line and leaves that header's code in inItem, so no header is read twice; the loop ends
      // once readLine has returned null.
      while (itemIndex != -1 && line != null)
      {
          switch(itemIndex)
          {
              case ITEM_LAYOUT:
                  while((line = in.readLine()) != null)
                  {
                      // A header with an unknown name yields -1 here, so it is treated as an
                      // ordinary content line of the current section rather than as a section
                      // break.
                      if ((inItem = getItemIndex(line)) != -1)
                          break;
                      // Blank lines and lines starting with // are skipped. The tokenizer also
                      // treats a later / on a line as the start of a comment, since that is its
                      // default.
                      if (line.length() == 0 || line.startsWith("//"))
                          continue;
                      tokens = new StreamTokenizer(new StringReader(line));
                      tokens.quoteChar('"');
                      while ((tt = tokens.nextToken()) != tokens.TT_EOF)
                      {
                          if (tt == tokens.TT_WORD)
                          {
                              if (tokens.sval.trim().equalsIgnoreCase("name"))
                              {
                                  tt = tokens.nextToken();
                                  // With '"' as a quote character, nextToken returns that
                                  // character and puts the quoted text in sval. Only a quoted
                                  // value after name sets the picture: name "front" sets layoutPic
                                  // to front.
                                  if (tt == ((int)'\"'))
                                      layoutPic = tokens.sval;
                              }
                              else if (tokens.sval.trim().equalsIgnoreCase("dual-single"))
                              {
                                  // dual-single tokenises as one word because the default
                                  // tokenizer continues a word through digit and minus characters.
                                  // The next token, quoted or bare, is compared to YES ignoring
                                  // case.
                                  tt = tokens.nextToken();
                                  if (tokens.sval.equalsIgnoreCase("YES"))
                                      dualSingle = true;
                              }
                          }
                      }
                  }
                  // The header that ended this section selects the next case. When the section ran
                  // to the end of the file, line is null and the outer loop stops whatever inItem
                  // holds.
                  itemIndex = inItem;
                  break;
              case ITEM_NUM_OF_ROW:
                  while((line = in.readLine()) != null)
                  {
                      if ((inItem = getItemIndex(line)) != -1)
                          break;
                      if (line.length() == 0 || line.startsWith("//"))
                          continue;
                      tokens = new StreamTokenizer(new StringReader(line));
                      if ((tt = tokens.nextToken()) != tokens.TT_EOF)
                      {
                          if (tt == tokens.TT_NUMBER)
                              numOfRow = (int)tokens.nval;
                      }
                  }
                  itemIndex = inItem;
                  break;
              case ITEM_NUM_OF_COL:
                  while((line = in.readLine()) != null)
                  {
                      if ((inItem = getItemIndex(line)) != -1)
                          break;
                      if (line.length() == 0 || line.startsWith("//"))
                          continue;
                      tokens = new StreamTokenizer(new StringReader(line));
                      if ((tt = tokens.nextToken()) != tokens.TT_EOF)
                      {
                          if (tt == tokens.TT_NUMBER)
                              numOfCol = (int)tokens.nval;
                      }
                  }
                  itemIndex = inItem;
                  break;
              case ITEM_DISK_DIRECTION:
                  while((line = in.readLine()) != null)
                  {
                      if ((inItem = getItemIndex(line)) != -1)
                          break;
                      if (line.length() == 0 || line.startsWith("//"))
                          continue;
                      tokens = new StreamTokenizer(new StringReader(line));
                      if ((tt = tokens.nextToken()) != tokens.TT_EOF)
                      {
                          if (tt == tokens.TT_NUMBER)
                              diskDirection = (int)tokens.nval;
                      }
                  }
                  itemIndex = inItem;
                  break;
              case ITEM_LCD:
                  // The case 11 and default branches use this same variable too, because all cases
                  // share the switch's scope.
                  ArrayList myLeds;
                  while((line = in.readLine()) != null)
                  {
                      if ((inItem = getItemIndex(line)) != -1)
                          break;
                      if (line.length() == 0 || line.startsWith("//"))
                          continue;
                      tokens = new StreamTokenizer(new StringReader(line));
                      tokens.quoteChar('"');
                      while ((tt = tokens.nextToken()) != tokens.TT_EOF)
                      {
                          if (tt == tokens.TT_WORD)
                          {
                              if (tokens.sval.trim().equalsIgnoreCase("name"))
                              {
                                  tt = tokens.nextToken();
                                  if (tt == ((int)'\"'))
                                      lcdPic = tokens.sval;
                              }
                              else if (tokens.sval.trim().equalsIgnoreCase("led"))
                              {
                                  // LEDs are appended to the list already stored under this
                                  // section's code, so several led lines, or several lcd sections,
                                  // all end up in one list.
                                  myLeds = (ArrayList)leds.get(new Integer(itemIndex));
                                  if (myLeds == null)
                                      myLeds = new ArrayList();
                                  // parseLcdLed reads the rest of the led entry from the same
                                  // tokenizer, and the outer while resumes after it. A token that
                                  // broke the expected pattern has already been consumed and is
                                  // not looked at again.
                                  myLeds.add(parseLcdLed(tokens));
                                  leds.put(new Integer(itemIndex), myLeds);
                              }
                          }
                      }
                  }
                  itemIndex = inItem;
                  break;
              case ITEM_DISK_TYPE:
                  while((line = in.readLine()) != null)
                  {
                      if ((inItem = getItemIndex(line)) != -1)
                          break;
                      if (line.length() == 0 || line.startsWith("//"))
                          continue;
                      tokens = new StreamTokenizer(new StringReader(line));
                      if ((tt = tokens.nextToken()) != tokens.TT_EOF)
                      {
                          // Only a first number equal to 2.5 sets smallDisk. Any other value, such
                          // as 3.5, leaves the flag as it was instead of clearing it; 2.5 is exact
                          // in float, so the cast does not change the comparison.
                          if (tt == tokens.TT_NUMBER)
                              if ((float)tokens.nval == 2.5)
                                  smallDisk = true;
                      }
                  }
                  itemIndex = inItem;
                  break;
              case ITEM_DRAWER_DEF:
                  while((line = in.readLine()) != null)
                  {
                      if ((inItem = getItemIndex(line)) != -1)
                          break;
                      if (line.length() == 0 || line.startsWith("//"))
                          continue;
                      // The grid is sized from the numOfRow and numOfCol values read so far, so
                      // those sections must come first; with counts of 0 the array is empty and
                      // the row loop does nothing. Each non-blank line that starts a grid
                      // allocates a new array, so only the last grid block in the section is kept.
                      drawerBorderMap = new int[numOfRow][numOfCol];
                      for (int i=0; i<numOfRow; i++)
                      {
                          // Row lines after the first come straight from the readLine below, so a
                          // blank or // line inside the grid is taken as a row instead of being
                          // skipped. A // row gives all zeros because the tokenizer treats / as a
                          // comment start.
                          tokens = new StreamTokenizer(new StringReader(line));
                          for (int j=0; j<numOfCol; j++)
                          {
                              if ((tt = tokens.nextToken()) != tokens.TT_EOF)
                              {
                                  if (tt == tokens.TT_NUMBER)
                                      drawerBorderMap[i][j] = (int)tokens.nval;
                              }
                          }
                          // The next line is read only between rows, so the line straight after
                          // the grid is left for the outer while, which examines it.
                          if (i < numOfRow - 1)
                              line = in.readLine();
                      }
                  }
                  itemIndex = inItem;
                  break;
              case ITEM_MAP:
                  while((line = in.readLine()) != null)
                  {
                      if ((inItem = getItemIndex(line)) != -1)
                          break;
                      if (line.length() == 0 || line.startsWith("//"))
                          continue;
                      // Same layout rules as the drawer grid: the size is fixed by the earlier row
                      // and column counts, and no line after the last row is read here.
                      idMap = new int[numOfRow][numOfCol];
                      for (int i=0; i<numOfRow; i++)
                      {
                          tokens = new StreamTokenizer(new StringReader(line));
                          for (int j=0; j<numOfCol; j++)
                          {
                              if ((tt = tokens.nextToken()) != tokens.TT_EOF)
                              {
                                  if (tt == tokens.TT_NUMBER)
                                      idMap[i][j] = (int)tokens.nval;
                              }
                          }
                          if (i < numOfRow - 1)
                              line = in.readLine();
                      }
                  }
                  itemIndex = inItem;
                  break;
              // 11 is a position in SAFTECode.SAFTESTRING, the value getItemIndexByName returns
              // for a header matching that entry. Entries here are read with parseConLed and
              // stored under key 11 in leds.
              case 11:
                  // this SAFTE item only defines LEDs
                  while((line = in.readLine()) != null)
                  {
                      if ((inItem = getItemIndex(line)) != -1)
                          break;
                      if (line.length() == 0 || line.startsWith("//"))
                          continue;
                      tokens = new StreamTokenizer(new StringReader(line));
                      tokens.quoteChar('"');
                      while ((tt = tokens.nextToken()) != tokens.TT_EOF)
                      {
                          // Words other than led on these lines are ignored.
                          if (tt == tokens.TT_WORD && tokens.sval.trim().equalsIgnoreCase("led"))
                          {
                              myLeds = (ArrayList)leds.get(new Integer(itemIndex));
                              if (myLeds == null)
                                  myLeds = new ArrayList();
                              if (itemIndex == 11)
                                  myLeds.add(parseConLed(tokens));
                              leds.put(new Integer(itemIndex), myLeds);
                          }
                      }
                  }
                  itemIndex = inItem;
                  break;
              default:
                  // SAFTE positions 0 to 2 share this block. Their name, redundantRotate, cover
                  // and pos entries write the same single fields whichever of the three is
                  // current, so the last value read wins.
                  if (itemIndex >= 0 && itemIndex < 3)
                  {
                      while((line = in.readLine()) != null)
                      {
                          if ((inItem = getItemIndex(line)) != -1)
                              break;
                          if (line.length() == 0 || line.startsWith("//"))
                              continue;
                          tokens = new StreamTokenizer(new StringReader(line));
                          tokens.quoteChar('"');
                          while ((tt = tokens.nextToken()) != tokens.TT_EOF)
                          {
                              if (tt == tokens.TT_WORD)
                              {
                                  if (tokens.sval.trim().equalsIgnoreCase("name"))
                                  {
                                      tt = tokens.nextToken();
                                      if (tt == ((int)'\"'))
                                          controllerPic = tokens.sval;
                                  }
                                  else if (tokens.sval.trim().equalsIgnoreCase("redundantRotate"))
                                  {
                                      tt = tokens.nextToken();
                                      if (tt == ((int)'\"'))
                                      {
                                          try
                                          {
                                              // The quoted number is reduced modulo 4: "5" gives
                                              // 1, and "-1" gives -1 because Java's remainder
                                              // keeps the sign. Text that is not an integer is
                                              // ignored and the earlier value stays.
                                              ctlrRotate[1] = Integer.parseInt(tokens.sval) % 4;
                                          }
                                          catch(Exception e)
                                          {}
                                      }
                                  }
                                  else if (tokens.sval.trim().equalsIgnoreCase("cover"))
                                  {
                                      tt = tokens.nextToken();
                                      if (tt == ((int)'\"'))
                                          coverPic = tokens.sval;
                                  }
                                  else if (tokens.sval.trim().startsWith("pos")||
                                           tokens.sval.trim().startsWith("POS"))
                                  {
                                      int con;
                                      // pos0 in any case selects controller 0, and every other
                                      // word starting with pos or POS, such as pos1 or POSX,
                                      // selects controller 1. A mixed-case start like Pos1 does
                                      // not enter this branch.
                                      if (tokens.sval.trim().equalsIgnoreCase("pos0"))
                                          con = 0;
                                      else
                                          con = 1;
                                      tt = tokens.nextToken();
                                      if (tt == ((int)'('))
                                      {
                                          if ((tt = tokens.nextToken()) == tokens.TT_NUMBER)
                                          {
                                              // The expected form is pos0 (x, y): x goes to
                                              // conPos[con][0][0] and y to conPos[con][1][0]. If
                                              // the pattern breaks after x, x is still kept and y
                                              // keeps its old value. The last nextToken consumes
                                              // the token after y, normally the closing
                                              // parenthesis.
                                              conPos[con][0][0] = (int)tokens.nval;
                                              if ((tt = tokens.nextToken()) == ((int)','))
                                              {
                                                  if ((tt = tokens.nextToken()) == tokens.TT_NUMBER)
                                                  {
                                                      conPos[con][1][0] = (int)tokens.nval;
                                                      tt = tokens.nextToken();
                                                  }
                                              }
                                          }
                                      }
                                  }
                                  else if (tokens.sval.trim().equalsIgnoreCase("led"))
                                  {
                                      myLeds = (ArrayList)leds.get(new Integer(itemIndex));
                                      if (myLeds == null)
                                          myLeds = new ArrayList();
                                      // Index 0 LEDs carry a name and colour, are read with
                                      // parseConLed, and are what getCtlrLed searches. Indices 1
                                      // and 2 use parseDevLed, which passes the index to the Led
                                      // constructor.
                                      if (itemIndex == 0)
                                          myLeds.add(parseConLed(tokens));
                                      else
                                          myLeds.add(parseDevLed(tokens, itemIndex));
                                      leds.put(new Integer(itemIndex), myLeds);
                                  }
                              }
                          }
                      }
                  }
                  else
                  {
                      // Any other code, such as a SAFTE position of 3 or more other than 11, ends
                      // parsing at this header; fields already filled keep their values.
                      System.err.println("parseCtlrDef::Parsing error ("+itemIndex+")");
                      return;
                  }
                  itemIndex = inItem;
          }
      }
  }
  catch(IOException e)
  {
      // A read failure only prints a stack trace, leaving the sections parsed before it in the
      // fields.
      e.printStackTrace();
  }
}

//-----------------------------------------------------------------------------
//!    name:           parseJBODDef
//!    description:    This function parses the JBOD definition file.
//!    input:
//!        file - definition file name
//!    output:
//!        N/A
//-----------------------------------------------------------------------------
public void parseJBODDef(String file)
{
  // Reads a JBOD definition with the same file lookup and section loop as parseCtlrDef. The layout
  // name goes to JBODlayoutPic, dual-single is not recognised, and there is no case for SAFTE
  // position 11, so such a header ends parsing through the default error branch.
  if (file != null)
    file = file.trim();

  // Clearing the flag makes getLayout return JBODlayoutPic. Other fields left by an earlier
  // controller parse on this instance are not reset.
  enclosure = false;
  this.file = file;
  BufferedReader in = null;

  try
  {
      if (codeBase.equals(""))
      {
          if ((new File(Device.modelDefinePath + file)).exists())
              file = Device.modelDefinePath + file;
          else if ((new File("../" + Device.modelDefinePath + file)).exists())
              file = "../" + Device.modelDefinePath + file;
          else if ((new File("../../" + Device.modelDefinePath + file)).exists())
              file = "../../" + Device.modelDefinePath + file;
          if ((new File(file)).isFile())
              in = new BufferedReader(new FileReader(new File(file)));
          else
          {
              file = Device.modelDefinePath + file;
              in = new BufferedReader(new InputStreamReader(Device.class.getResource(file).openStream()));
          }
      }
      else
      {
          try
          {
              URL url = new URL("http", codeBase.toLowerCase().replaceAll("http:","").replaceAll("/",""), "/" + file);
              in = new BufferedReader(new InputStreamReader(url.openStream()));
          }
          catch (Exception e)
          {
              in = new BufferedReader(new InputStreamReader(Device.class.getResource(file).openStream()));
          }
      }

      String line = null;
      int itemIndex = -1;
      int inItem =-1;
      StreamTokenizer tokens;
      int tt;
      while((line = in.readLine()) != null)
      {
          if ((itemIndex =  getItemIndex(line)) != -1)
              break;
      }
      while (itemIndex != -1 && line != null)
      {
          switch(itemIndex)
          {
              case ITEM_LAYOUT:
                  while((line = in.readLine()) != null)
                  {
                      if ((inItem = getItemIndex(line)) != -1)
                          break;
                      if (line.length() == 0 || line.startsWith("//"))
                          continue;
                      tokens = new StreamTokenizer(new StringReader(line));
                      tokens.quoteChar('"');
                      while ((tt = tokens.nextToken()) != tokens.TT_EOF)
                      {
                          if (tt == tokens.TT_WORD)
                          {
                              if (tokens.sval.trim().equalsIgnoreCase("name"))
                              {
                                  tt = tokens.nextToken();
                                  // Only name is read in this section, so a dual-single entry in a
                                  // JBOD layout is ignored.
                                  if (tt == ((int)'\"'))
                                      JBODlayoutPic = tokens.sval;
                              }
                          }
                      }
                  }
                  itemIndex = inItem;
                  break;
              case ITEM_NUM_OF_ROW:
                  while((line = in.readLine()) != null)
                  {
                      if ((inItem = getItemIndex(line)) != -1)
                          break;
                      if (line.length() == 0 || line.startsWith("//"))
                          continue;
                      tokens = new StreamTokenizer(new StringReader(line));
                      if ((tt = tokens.nextToken()) != tokens.TT_EOF)
                      {
                          if (tt == tokens.TT_NUMBER)
                              numOfRow = (int)tokens.nval;
                      }
                  }
                  itemIndex = inItem;
                  break;
              case ITEM_NUM_OF_COL:
                  while((line = in.readLine()) != null)
                  {
                      if ((inItem = getItemIndex(line)) != -1)
                          break;
                      if (line.length() == 0 || line.startsWith("//"))
                          continue;
                      tokens = new StreamTokenizer(new StringReader(line));
                      if ((tt = tokens.nextToken()) != tokens.TT_EOF)
                      {
                          if (tt == tokens.TT_NUMBER)
                              numOfCol = (int)tokens.nval;
                      }
                  }
                  itemIndex = inItem;
                  break;
              case ITEM_DISK_DIRECTION:
                  while((line = in.readLine()) != null)
                  {
                      if ((inItem = getItemIndex(line)) != -1)
                          break;
                      if (line.length() == 0 || line.startsWith("//"))
                          continue;
                      tokens = new StreamTokenizer(new StringReader(line));
                      if ((tt = tokens.nextToken()) != tokens.TT_EOF)
                      {
                          if (tt == tokens.TT_NUMBER)
                              diskDirection = (int)tokens.nval;
                      }
                  }
                  itemIndex = inItem;
                  break;
              case ITEM_LCD:
                  ArrayList myLeds;
                  while((line = in.readLine()) != null)
                  {
                      if ((inItem = getItemIndex(line)) != -1)
                          break;
                      if (line.length() == 0 || line.startsWith("//"))
                          continue;
                      tokens = new StreamTokenizer(new StringReader(line));
                      tokens.quoteChar('"');
                      while ((tt = tokens.nextToken()) != tokens.TT_EOF)
                      {
                          if (tt == tokens.TT_WORD)
                          {
                              if (tokens.sval.trim().equalsIgnoreCase("name"))
                              {
                                  tt = tokens.nextToken();
                                  if (tt == ((int)'\"'))
                                      lcdPic = tokens.sval;
                              }
                              else if (tokens.sval.trim().equalsIgnoreCase("led"))
                              {
                                  myLeds = (ArrayList)leds.get(new Integer(itemIndex));
                                  if (myLeds == null)
                                      myLeds = new ArrayList();
                                  myLeds.add(parseLcdLed(tokens));
                                  leds.put(new Integer(itemIndex), myLeds);
                              }
                          }
                      }
                  }
                  itemIndex = inItem;
                  break;
              case ITEM_DISK_TYPE:
                  while((line = in.readLine()) != null)
                  {
                      if ((inItem = getItemIndex(line)) != -1)
                          break;
                      if (line.length() == 0 || line.startsWith("//"))
                          continue;
                      tokens = new StreamTokenizer(new StringReader(line));
                      if ((tt = tokens.nextToken()) != tokens.TT_EOF)
                      {
                          if (tt == tokens.TT_NUMBER)
                              if ((float)tokens.nval == 2.5)
                                  smallDisk = true;
                      }
                  }
                  itemIndex = inItem;
                  break;
              case ITEM_DRAWER_DEF:
                  while((line = in.readLine()) != null)
                  {
                      if ((inItem = getItemIndex(line)) != -1)
                          break;
                      if (line.length() == 0 || line.startsWith("//"))
                          continue;
                      drawerBorderMap = new int[numOfRow][numOfCol];
                      for (int i=0; i<numOfRow; i++)
                      {
                          tokens = new StreamTokenizer(new StringReader(line));
                          for (int j=0; j<numOfCol; j++)
                          {
                              if ((tt = tokens.nextToken()) != tokens.TT_EOF)
                              {
                                  if (tt == tokens.TT_NUMBER)
                                      drawerBorderMap[i][j] = (int)tokens.nval;
                              }
                          }
                          if (i < numOfRow - 1)
                              line = in.readLine();
                      }
                  }
                  itemIndex = inItem;
                  break;
              case ITEM_MAP:
                  while((line = in.readLine()) != null)
                  {
                      if ((inItem = getItemIndex(line)) != -1)
                          break;
                      if (line.length() == 0 || line.startsWith("//"))
                          continue;
                      idMap = new int[numOfRow][numOfCol];
                      for (int i=0; i<numOfRow; i++)
                      {
                          tokens = new StreamTokenizer(new StringReader(line));
                          for (int j=0; j<numOfCol; j++)
                          {
                              if ((tt = tokens.nextToken()) != tokens.TT_EOF)
                              {
                                  if (tt == tokens.TT_NUMBER)
                                      idMap[i][j] = (int)tokens.nval;
                              }
                          }
                          if (i < numOfRow - 1)
                              line = in.readLine();
                      }
                  }
                  itemIndex = inItem;
                  break;
              default:
                  // Handles SAFTE positions 0 to 2 as parseCtlrDef does. The keyword tests come in
                  // a different order, but each keyword writes the same field.
                  if (itemIndex >= 0 && itemIndex < 3)
                  {
                      while((line = in.readLine()) != null)
                      {
                          if ((inItem = getItemIndex(line)) != -1)
                              break;
                          if (line.length() == 0 || line.startsWith("//"))
                              continue;
                          tokens = new StreamTokenizer(new StringReader(line));
                          tokens.quoteChar('"');
                          while ((tt = tokens.nextToken()) != tokens.TT_EOF)
                          {
                              if (tt == tokens.TT_WORD)
                              {
                                  if (tokens.sval.trim().equalsIgnoreCase("name"))
                                  {
                                      tt = tokens.nextToken();
                                      if (tt == ((int)'\"'))
                                          controllerPic = tokens.sval;
                                  }
                                  else if (tokens.sval.trim().equalsIgnoreCase("cover"))
                                  {
                                      tt = tokens.nextToken();
                                      if (tt == ((int)'\"'))
                                          coverPic = tokens.sval;
                                  }
                                  else if (tokens.sval.trim().equalsIgnoreCase("redundantRotate"))
                                  {
                                      tt = tokens.nextToken();
                                      if (tt == ((int)'\"'))
                                      {
                                          try
                                          {
                                              ctlrRotate[1] = Integer.parseInt(tokens.sval) % 4;
                                          }
                                          catch(Exception e)
                                          {}
                                      }
                                  }
                                  else if (tokens.sval.trim().startsWith("pos")||
                                           tokens.sval.trim().startsWith("POS"))
                                  {
                                      int con;
                                      if (tokens.sval.trim().equalsIgnoreCase("pos0"))
                                          con = 0;
                                      else
                                          con = 1;
                                      tt = tokens.nextToken();
                                      if (tt == ((int)'('))
                                      {
                                          if ((tt = tokens.nextToken()) == tokens.TT_NUMBER)
                                          {
                                              conPos[con][0][0] = (int)tokens.nval;
                                              if ((tt = tokens.nextToken()) == ((int)','))
                                              {
                                                  if ((tt = tokens.nextToken()) == tokens.TT_NUMBER)
                                                  {
                                                      conPos[con][1][0] = (int)tokens.nval;
                                                      tt = tokens.nextToken();
                                                  }
                                              }
                                          }
                                      }
                                  }
                                  else if (tokens.sval.trim().equalsIgnoreCase("led"))
                                  {
                                      myLeds = (ArrayList)leds.get(new Integer(itemIndex));
                                      if (myLeds == null)
                                          myLeds = new ArrayList();
                                      if (itemIndex == 0)
                                          myLeds.add(parseConLed(tokens));
                                      else
                                          myLeds.add(parseDevLed(tokens, itemIndex));
                                      leds.put(new Integer(itemIndex), myLeds);
                                  }
                              }
                          }
                      }
                  }
                  else
                  {
                      // Reached for any SAFTE position other than 0 to 2, including 11.
                      System.err.println("parseJBODDef::Parsing error ("+itemIndex+")");
                      return;
                  }
                  itemIndex = inItem;
          }
      }
  }
  catch(IOException e)
  {
      e.printStackTrace();
  }
}


/**
 * Reads the rest of an LED entry in the form (x, y) size: (40, 12) 6 gives x 40, y 12 and SIZE 6.
 * Parsing stops at the first token that breaks the pattern, consuming it, and the Led is returned
 * with only the fields reached so far set.
 */
private Led parseDevLed(StreamTokenizer tokens, int type)
    throws IOException
{
    int tt = 0;
    Led led = new Led(ledMap, type);
    if ((tt = tokens.nextToken()) == ((int)'('))
    {
        if ((tt = tokens.nextToken()) == tokens.TT_NUMBER)
        {
            led.x = (int)tokens.nval;
            if ((tt = tokens.nextToken()) == ((int)','))
            {
                if ((tt = tokens.nextToken()) == tokens.TT_NUMBER)
                {
                    led.y = (int)tokens.nval;
                    if ((tt = tokens.nextToken()) == ((int)')'))
                    {
                        if ((tt = tokens.nextToken()) == tokens.TT_NUMBER)
                        {
                            led.SIZE = (int)tokens.nval;
                            // colour is fixed to 1 here, and only when a size was read; named LEDs
                            // take their colour from the entry instead.
                            led.color = 1;
                        }
                    }
                }
            }
        }
    }
    return led;
}

/**
 * Reads a named entry in the form name (x, y) size colour: fan (5, 7) 3 2 gives name fan, x 5, y
 * 7, SIZE 3 and color 2. The name must be an unquoted word, because a quoted name returns the
 * quote character and nothing more is read. The Led is built with type 0.
 */
private Led parseConLed(StreamTokenizer tokens)
    throws IOException
{
    Led led = new Led(ledMap, 0);
    int tt;
    if ((tt = tokens.nextToken()) == tokens.TT_WORD)
    {
        led.name = tokens.sval.trim();
        if ((tt = tokens.nextToken()) == ((int)'('))
        {
            if ((tt = tokens.nextToken()) == tokens.TT_NUMBER)
            {
                led.x = (int)tokens.nval;
                if ((tt = tokens.nextToken()) == ((int)','))
                {
                    if ((tt = tokens.nextToken()) == tokens.TT_NUMBER)
                    {
                        led.y = (int)tokens.nval;
                        if ((tt = tokens.nextToken()) == ((int)')'))
                        {
                            if ((tt = tokens.nextToken()) == tokens.TT_NUMBER)
                            {
                                led.SIZE = (int)tokens.nval;
                                // If no number follows the size, color stays as the Led
                                // constructor left it, and the token found instead is consumed.
                                if ((tt = tokens.nextToken()) == tokens.TT_NUMBER)
                                    led.color = (int)tokens.nval;
                            }
                        }
                    }
                }
            }
        }
    }
    return led;
}

/**
 * Same grammar as parseConLed, but the Led type is ITEM_LCD, matching the key these LEDs are
 * stored under.
 */
private Led parseLcdLed(StreamTokenizer tokens)
    throws IOException
{
    Led led = new Led(ledMap, ITEM_LCD);
    int tt;
    if ((tt = tokens.nextToken()) == tokens.TT_WORD)
    {
        led.name = tokens.sval.trim();
        if ((tt = tokens.nextToken()) == ((int)'('))
        {
            if ((tt = tokens.nextToken()) == tokens.TT_NUMBER)
            {
                led.x = (int)tokens.nval;
                if ((tt = tokens.nextToken()) == ((int)','))
                {
                    if ((tt = tokens.nextToken()) == tokens.TT_NUMBER)
                    {
                        led.y = (int)tokens.nval;
                        if ((tt = tokens.nextToken()) == ((int)')'))
                        {
                            if ((tt = tokens.nextToken()) == tokens.TT_NUMBER)
                            {
                                led.SIZE = (int)tokens.nval;
                                if ((tt = tokens.nextToken()) == tokens.TT_NUMBER)
                                    led.color = (int)tokens.nval;
                            }
                        }
                    }
                }
            }
        }
    }
    return led;
}

/**
 * A header is a line whose very first character is ':', so a leading space makes it an ordinary
 * line. The rest of the line is looked up by name, and unknown names give -1.
 */
private int getItemIndex(String line)
{
    int rc = -1;
    if (line.startsWith(":"))
        rc = getItemIndexByName(line.substring(1,line.length()));
    return rc;
}

private int getItemIndexByName(String name)
{
    String item = "";
    // The name bbu2, in any case and with no surrounding spaces, is cut to its first two letters,
    // so it matches the first SAFTESTRING entry beginning with BB. Any other name is only trimmed.
    if (!name.equalsIgnoreCase("bbu2"))
        item = name.trim();
    else
        item = name.substring(0,2);

    int itemIndex = -1;
    // Section names are matched ignoring case, so :NumOfRow and :numofrow both give
    // ITEM_NUM_OF_ROW.
    if (item.equalsIgnoreCase("layout"))
        itemIndex = ITEM_LAYOUT;
    else if (item.equalsIgnoreCase("numOfRow"))
        itemIndex = ITEM_NUM_OF_ROW;
    else if (item.equalsIgnoreCase("numOfCol"))
        itemIndex = ITEM_NUM_OF_COL;
    else if (item.equalsIgnoreCase("diskDirection"))
        itemIndex = ITEM_DISK_DIRECTION;
    else if (item.equalsIgnoreCase("lcd"))
        itemIndex = ITEM_LCD;
    else if (item.equalsIgnoreCase("map"))
        itemIndex = ITEM_MAP;
    else if (item.equalsIgnoreCase("disktype"))
        itemIndex = ITEM_DISK_TYPE;
    else if (item.equalsIgnoreCase("drawerdef"))
        itemIndex = ITEM_DRAWER_DEF;
    else
    {
        // Other names are upper-cased and matched as a prefix of the SAFTESTRING entries, and the
        // first matching position is returned. A short name therefore selects the earliest entry
        // it begins, and that position becomes the item code in the parse switches.
        for (int i=0; i<SAFTECode.SAFTESTRING.length; i++)
        {
            if (SAFTECode.SAFTESTRING[i].startsWith(item.toUpperCase()))
            {
                itemIndex = i;
                break;
            }
        }
    }

    return itemIndex;
}

/************************************************************
 * get the layout picture name
 ***********************************************************/
public String getLayout(){
  // Follows the type of the most recent parse call: layoutPic after parseCtlrDef, JBODlayoutPic
  // after parseJBODDef, or null if that parse set no layout.
  if(enclosure == true)
    return layoutPic;
  else
    return JBODlayoutPic;
}

public String getLcdPicture(){
    return lcdPic;
}

public int getDiskDirection(){
  return diskDirection;
}

public String getCtlrPic()
{
    return controllerPic;
}

public boolean isSmallDiskType()
{
    return smallDisk;
}

/**
 * Returns the live 2 by 4 array for the controller, [0][k] for x and [1][k] for y at rotation k,
 * so changes the caller makes alter this parser's state. Only 0 and 1 are valid controller
 * numbers.
 */
public int[][] getCtlrPos(int ctlrNum)
{
    return conPos[ctlrNum];
}

public int getCtlrRotate(int slot)
{
    // The parse methods write only slot 1, from redundantRotate. Only 0 and 1 are valid slots.
    return ctlrRotate[slot];
}

/**
 * Fills rotations 1 to 3 of controller i from its parsed point (x, y), using the enclosure width
 * ew and height eh and the controller width cw and height ch. Rotation 1 is (y, ew-x-cw), rotation
 * 2 is (ew-x-cw, eh-y-ch) and rotation 3 is (eh-y-ch, x). With x 10, y 20, ew 100, eh 80, cw 30
 * and ch 15 these are (20, 60), (60, 45) and (45, 10). Call it after parsing.
 */
public void recalCtlrPos(int i, int ew, int eh, int cw, int ch)
{
    int x, y;
    x = conPos[i][0][0]; y = conPos[i][1][0];
    conPos[i][0][1] = y; conPos[i][1][1] = (ew-x-cw);
    conPos[i][0][2] = (ew-x-cw); conPos[i][1][2] = (eh-y-ch);
    conPos[i][0][3] = (eh-y-ch); conPos[i][1][3] = x;
}

/**
 * Searches only the list stored under key 0, the LEDs of the SAFTE position 0 section, for the
 * first whose name equals the argument exactly, case included. Returns null if there is no list or
 * no match.
 */
public Led getCtlrLed(String name){
    Led tarLed = null;
    ArrayList myLeds =
        (ArrayList)leds.get(new Integer(0));
    for (int i=0; myLeds != null && i<myLeds.size(); i++)
        if (((Led)myLeds.get(i)).name.equals(name))
        {
            tarLed = (Led)myLeds.get(i);
            break;
        }
    return tarLed;
}

/**
 * Keys are the section codes used while parsing, such as ITEM_LCD for lcd LEDs or 0 to 2 and 11
 * for SAFTE sections. Returns null for a code with no LEDs; otherwise it returns the stored list
 * itself.
 */
public ArrayList getLed(int type)
{
    return (ArrayList)leds.get(new Integer(type));
}
public int getNumOfRow(){
  return numOfRow;
}

public int getNumOfCol(){
  return numOfCol;
}


/**
 * Null until a map section has been parsed. Its dimensions are the row and column counts in force
 * when it was read.
 */
public int[][] getMap(){
  return idMap;
}

public int[][] getDrawerBorderMap()
{
    return drawerBorderMap;
}

public boolean hasDrawer()
{
    if (drawerBorderMap != null)
        return true;
    return false;
}

/************************************************************
 * get the cover file
 ***********************************************************/
public String getCoverPic(){
    // Set by a quoted cover entry in any SAFTE position 0 to 2 section, in either parse method.
    return coverPic;
}

public boolean isDualSingle()
{
    return dualSingle;
}

public int getEnclosureType()
{
    return type_enclosure;
}

public int getControllerType()
{
    return type_controller;
}

public int getLcdType()
{
    return type_lcd;
}

}
