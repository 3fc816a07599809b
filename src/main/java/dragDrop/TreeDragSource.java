package dragDrop;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.dnd.DragGestureEvent;
import java.awt.dnd.DragGestureListener;
import java.awt.dnd.DragSource;
import java.awt.dnd.DragSourceAdapter;

import javax.swing.JTree;
import javax.swing.tree.TreePath;

/**
 * Starts a drag from the user tree. The dragged data is the selected TreePath, which
 * TreeDrop reads when the user is dropped on a group window.
 */
public class TreeDragSource extends DragSourceAdapter implements DragGestureListener
{
	static final DataFlavor TREE_PATH_FLAVOR = new DataFlavor(TreePath.class, "Tree Path");
	JTree tree;

	public TreeDragSource(JTree tree, int action)
	{
		this.tree = tree;
		DragSource.getDefaultDragSource().createDefaultDragGestureRecognizer(tree, action, this);
	}

	public void dragGestureRecognized(DragGestureEvent dge)
	{
		final TreePath path = tree.getSelectionPath();
		if(path == null || path.getPathCount() < 2)
			return;
		dge.startDrag(DragSource.DefaultCopyDrop, new Transferable()
		{
			public DataFlavor[] getTransferDataFlavors()
			{
				return new DataFlavor[] {TREE_PATH_FLAVOR};
			}

			public boolean isDataFlavorSupported(DataFlavor flavor)
			{
				return TREE_PATH_FLAVOR.equals(flavor);
			}

			public Object getTransferData(DataFlavor flavor) throws UnsupportedFlavorException
			{
				if(!isDataFlavorSupported(flavor))
					throw new UnsupportedFlavorException(flavor);
				return path;
			}
		}, this);
	}
}
