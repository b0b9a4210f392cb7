/*
 * Builds an "Encoding" menu from a CodecManager. It adds a submenu for each size the manager
 * offers, with a radio item for each registered codec. All items share one ButtonGroup across the
 * submenus, because only one size and codec is active at a time. The item whose size equals the
 * manager's block size and whose name equals its current encoding is preselected.
 */
package dsim.lib.codec;

import javax.swing.ButtonGroup;
import javax.swing.JMenu;

public class CodecMenu extends JMenu {
    private CodecManager mgr;
    private static final long serialVersionUID = 0;

    public CodecMenu(CodecManager mng) {
        super("Encoding");
        this.mgr = mng;

        // A null array means that size is not in the manager's mask, so its submenu is skipped.
        ByteCodec[] bs = mng.getByteCodecs();
        HalfCodec[] hs = mng.getHalfCodecs();
        WordCodec[] ws = mng.getWordCodecs();
        DWordCodec[] dws = mng.getDWordCodecs();

        // A single group for all submenus, so choosing a codec of one size clears the selection in
        // the others.
        ButtonGroup buttonGroup = new ButtonGroup();

        // Read once before the loops, to find the item that matches the manager's current state.
        int bSize = this.mgr.getBlockSize();
        String enc = this.mgr.getEncoding();
        if (bs != null) {
            // A separator comes before every submenu, including the first.
            this.addSeparator();
            JMenu bMenu = new JMenu("Byte");
            for (int i = 0; i < bs.length; i++) {
                ByteRadioButtonMenuItem m =
                    new ByteRadioButtonMenuItem(bs[i], this.mgr);
                // The match needs both the size and the name, since the same codec name appears
                // under several sizes.
                if (bSize == CodecManager.BYTE &&
                    bs[i].getName().equals(enc))
                    m.setSelected(true);
                bMenu.add(m);
                buttonGroup.add(m);
            } // for
            this.add(bMenu);
        } // if
        if (hs != null) {
            this.addSeparator();
            JMenu hMenu = new JMenu("Halfword");
            for (int i = 0; i < hs.length; i++) {
                HalfRadioButtonMenuItem m =
                    new HalfRadioButtonMenuItem(hs[i], this.mgr);
                if (bSize == CodecManager.HALF &&
                    hs[i].getName().equals(enc))
                    m.setSelected(true);
                hMenu.add(m);
                buttonGroup.add(m);
            } // for
            this.add(hMenu);
        } // if
        if (ws != null) {
            this.addSeparator();
            JMenu wMenu = new JMenu("Word");
            for (int i = 0; i < ws.length; i++) {
                WordRadioButtonMenuItem m =
                    new WordRadioButtonMenuItem(ws[i], this.mgr);
                if (bSize == CodecManager.WORD &&
                    ws[i].getName().equals(enc))
                    m.setSelected(true);
                wMenu.add(m);
                buttonGroup.add(m);
            } // for
            this.add(wMenu);
        } // if
        if (dws != null) {
            this.addSeparator();
            JMenu dwMenu = new JMenu("DWord");
            for (int i = 0; i < dws.length; i++) {
                DWordRadioButtonMenuItem m =
                    new DWordRadioButtonMenuItem(dws[i], this.mgr);
                if (bSize == CodecManager.DWORD &&
                    dws[i].getName().equals(enc))
                    m.setSelected(true);
                dwMenu.add(m);
                buttonGroup.add(m);
            } // for
            this.add(dwMenu);
        } // if
    } // CodecMenu(CodecManager)

} // class CodecMenu
