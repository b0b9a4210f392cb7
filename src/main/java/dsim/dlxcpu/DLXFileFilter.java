package dsim.dlxcpu;

import java.io.File;

/** Class to filter DLX executable files.
* usage:
* <pre>
* JFileChooser chooser = new JFileChooser (dirName);
* chooser.addChoosableFileFilter (new DLXFileFilter ());
* </pre>
*/

class DLXFileFilter
  extends javax.swing.filechooser.FileFilter
{
   public boolean accept (File f) {
     String name = f.getName ();
     // Directories are accepted so the chooser can still be used to move between folders.
     return name.endsWith (".dlx") || f.isDirectory ();
   }

   public String getDescription () {
     return "Dlx executable files (*.dlx)";
   }
} //class DLXFileFilter
