package ndmp.data;

import java.util.Enumeration;
import java.util.Iterator;

import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreeNode;

public class FileNode extends DefaultMutableTreeNode{
	public static final int SINGLE_SELECTION = 0;
	public static final int DIG_IN_SELECTION = 1; 
	public static final int FILE_TYPE_ROOT = 0; 
	public static final int FILE_TYPE_DIR = 1;
	public static final int FILE_TYPE_FILE = 2;
	public String name; //file path	
	public int type; // file type;
	protected int selectionMode;
	protected boolean isSelected=false;
	public boolean need_update=true;
	public long mtime=0,ctime=0;
	public long size;
	
	public FileNode(FileNode parent,Object userObject,String name,long size,long mtime,int type){
		super(userObject);
		this.name=name;
		this.type=type;
		this.mtime=mtime;
		this.size=size;
		// A new child starts with its parent's selection state.
		if (parent!=null)
			this.isSelected=parent.isSelected;
		this.selectionMode = DIG_IN_SELECTION;
	}
	
	public FileNode(FileNode parent,Object userObject,String name,long size,long mtime,int type,boolean need_update){
		super(userObject);
		this.name=name;
		this.type=type;
		this.mtime=mtime;
		this.size=size;
		this.need_update=need_update;
		if (parent!=null)
			this.isSelected=parent.isSelected;		
		this.selectionMode = DIG_IN_SELECTION;
	}

	public FileNode(FileNode parent,Object userObject,String name,long size,long mtime,long ctime,int type,boolean need_update){
		super(userObject);
		this.name=name;
		this.type=type;
		this.mtime=mtime;
		this.ctime=ctime;
		this.size=size;
		this.need_update=need_update;
		if (parent!=null)
			this.isSelected=parent.isSelected;		
		this.selectionMode = DIG_IN_SELECTION;
	}


	
	public Object userObject(){
		return userObject;
	}

	public String toString(){
		return this.name;
	}
	public boolean isLeaf(){
		if (type==FILE_TYPE_FILE){
			return true;
		}
		else return false;
	}
		
	public void setSelectionMode(int mode) {
		selectionMode = mode;
	}
	public int  getSelectionMode() {
		return selectionMode;
	}
	 /* Sets the selection state of this node. In DIG_IN_SELECTION mode all
	    descendants get the same state. When deselected, all ancestors are
	    deselected too. */
	    public void setSelected(boolean isSelected) {
	      this.isSelected = isSelected;
	      // Applies the same state to every descendant, recursively, because each child calls
	      // setSelected itself.
	      if ((selectionMode==DIG_IN_SELECTION)&&(children!=null)) {
	        Iterator i = children.iterator();
	        while (i.hasNext()) {
	          FileNode node = (FileNode)i.next();
	          node.setSelected(isSelected);
	        }
	      }
	      // Deselecting clears each ancestor's flag directly without recursing downward, so
	      // siblings keep their own state.
	      if (!isSelected){
	    	  //isSelected为假时,将所有的父亲节点设置为假
	    	  FileNode pn=(FileNode)parent;
	    	  while(pn!=null){	    		 
	    		pn.isSelected=false; 
	    	    pn=(FileNode)pn.parent;
	    	  }
	      }
	    }
	    /** Return the state of the current node:
	        1. If this.isSelected==true, return true.
	        2. otherwise, return false. */
	    public boolean isSelected() {
	      return isSelected;
	    }
	
	    /**
	     * Counts only non-file children, so index refers to the position among directories; e.g.
	     * children [dir, file, dir] give index 1 as the second dir. The tree therefore never shows
	     * plain files.
	     */
	    public TreeNode getChildAt(int index) {
		    if (children == null) {
		      throw new ArrayIndexOutOfBoundsException("node has no children");
		    }else{
		    	FileNode node=null;
		        int visindex = -1;
		        Enumeration menum = children.elements();
		        while (menum.hasMoreElements()) {
		          node = (FileNode)menum.nextElement();
		          if (node.type!=FILE_TYPE_FILE)
		        	  visindex++;
		          // The match check follows the increment, so a file child can only match if it is
		          // the first child and index is -1.
		          if (index == visindex) {
		        	  return node;
		          }
		        }
		          throw new ArrayIndexOutOfBoundsException("index unmatched");		        
		    }
	    }

	    /**
	     * Must skip file children the same way getChildAt does, or the tree asks for indexes that
	     * throw.
	     */
	    public int getChildCount() {
		    if (children == null) {
		      return 0;
		    } else {
		      int count=0;
		      Enumeration enu = children.elements();
		      while (enu.hasMoreElements()) {
		    	  FileNode node = (FileNode)enu.nextElement();
		    	  if (node.type!=FILE_TYPE_FILE)
		    		  count++;
		      }
		      return count;
		    }
		  }

	    /**
	     * Counts only non-file children, as getChildAt does, so the tree model's indexes name the
	     * same rows; a file child is not a row and gives -1.
	     */
	    public int getIndex(TreeNode aChild) {
		    int visindex = -1;
		    Enumeration menum = children();
		    while (menum.hasMoreElements()) {
		    	FileNode node = (FileNode)menum.nextElement();
		    	if (node.type!=FILE_TYPE_FILE)
		    		visindex++;
		    	if (node == aChild)
		    		return node.type!=FILE_TYPE_FILE ? visindex : -1;
		    }
		    return -1;
	    }

	    /**
	     * Takes the index as getChildAt does and removes that very child, so file children before
	     * it do not shift the removal onto another node.
	     */
	    public void remove(int childIndex) {
		    FileNode child = (FileNode)getChildAt(childIndex);
		    children.remove(child);
		    child.setParent(null);
	    }
	    

}
