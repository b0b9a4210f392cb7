package dsim.disk;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dsim.Machine;
import dsim.interfaces.dlxbus.DlxbusPlug;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

import javax.swing.JButton;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

class DiskTest {

	/** Reads count blocks from block blk into memory at dma, as a program does, and waits for RDY. */
	private static void dmaRead(int blk, int count, int dma) throws Exception {
		DlxbusPlug bus = Machine.bus();
		// Block, count and DMA address are written first; writing 1 to the control word at
		// ffffff00 last starts the transfer.
		bus.masterWrite(0xffffff04, blk, -1);
		bus.masterWrite(0xffffff08, count, -1);
		bus.masterWrite(0xffffff0c, dma, -1);
		bus.masterWrite(0xffffff00, 1, -1);
		// Polls until the control register's low byte reads 80.
		Machine.waitFor(() -> Machine.run("hd exam dskCtrl").trim().endsWith("80"));
	}

	/** BinToDisk makes a disk file of a binary file that hd load reads back byte for byte. */
	@Test
	void binToDiskAndLoad() throws Exception {
		Machine.start();
		File bin = File.createTempFile("disk", ".bin");
		File txt = File.createTempFile("disk", ".txt");
		byte[] data = new byte[300];
		// i * 7 wraps within a byte, so each byte's value depends on its offset.
		for (int i = 0; i < data.length; i++)
			data[i] = (byte) (i * 7);
		Files.write(bin.toPath(), data);
		Process p = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-cp",
				System.getProperty("java.class.path"), "dsim.disk.BinToDisk", bin.toString(),
				txt.toString()).inheritIO().start();
		assertTrue(p.waitFor(30, TimeUnit.SECONDS));
		assertEquals(0, p.exitValue());

		Machine.run("hd load " + txt, "hd rpm 1250", "hd ast 1");
		dmaRead(0, 2, 0x400);
		// The loop reads 512 bytes, past the 300 written, and the tail must read as zero.
		for (int i = 0; i < 512; i += 4) {
			int word = Machine.bus().masterRead(0x400 + i);
			// Big-endian: byte b of a word is at bits 31 - 8b down, so the first byte is the top
			// one.
			for (int b = 0; b < 4; b++)
				assertEquals(i + b < 300 ? data[i + b] : 0, (byte) (word >> (24 - 8 * b)));
		}
		bin.delete();
		txt.delete();
	}

	/** hd load, a DMA read into memory, hd save, and the viewer's hex block field. */
	@Test
	void loadDmaSaveAndViewer() throws Exception {
		Machine.start();
		File f = File.createTempFile("disk", ".txt");
		// Block 3 holds the bytes 00 to ff in order.
		StringBuilder text = new StringBuilder("BLOCKSIZE: 256\n\n3:\n");
		for (int i = 0; i < 256; i++)
			text.append(String.format(" %02x", i));
		Files.writeString(f.toPath(), text + "\n");
		Machine.run("hd load " + f, "hd rpm 1250", "hd ast 1");
		dmaRead(3, 1, 0x800);
		// The word at 800 is 00010203, which exam prints without leading zeros.
		assertEquals("10203", Machine.run("bus exam 800").trim());
		assertEquals("fcfdfeff", Machine.run("bus exam 8fc").trim());
		// After one block read from block 3, the block register has moved on to 4.
		assertEquals("00000004", Machine.run("hd exam dskBlk").trim());

		Machine.run("hd save " + f);
		String saved = Files.readString(f.toPath());
		// save writes the block number as eight hex digits, with a double space between groups of
		// four bytes.
		assertTrue(saved.startsWith("BLOCKSIZE: 256\n\n00000003:\n 00 01 02 03  04 05 06 07"), saved);
		f.delete();

		Machine.get("hd").getGUI();
		Machine.run("hd show viewer");
		DiskViewer viewer = (DiskViewer) Machine.window("hd: Block Viewer");
		JTextField block = Machine.find(viewer, JTextField.class).get(0);
		SwingUtilities.invokeAndWait(() -> {
			// The field reads hex, so 10 is block 16; after the first button it shows 0f.
			block.setText("10");
			block.postActionEvent();
			Machine.find(viewer, JButton.class).get(0).doClick();
		});
		assertEquals("0000000f", block.getText());

		// A block number left by moving the focus away, then a byte edited: only that byte changes.
		JTable table = Machine.find(viewer, JTable.class).get(0);
		SwingUtilities.invokeAndWait(() -> {
			block.setText("3");
			// Running the verifier is what moving the focus does, and it commits block 3.
			block.getInputVerifier().verify(block);
			table.setValueAt("aa", 0, 0);
		});
		assertEquals("aa", table.getValueAt(0, 0));
		// The neighbour is unchanged: 01 is block 3's second byte.
		assertEquals("01", table.getValueAt(0, 1));
	}
}
