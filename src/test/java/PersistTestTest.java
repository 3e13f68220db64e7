import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.LinkedList;
import java.util.List;

import org.junit.Test;
import com.esotericsoftware.kryo.io.Input;

import objectfile.ObjectFileProvider;
import types.Graph;

public class PersistTestTest
{
	/**
	 * Where System.out points once a test is done, as jobs of earlier tests go on printing.
	 */
	static final PrintStream DISCARD = new PrintStream(new OutputStream()
	{
		@Override
		public void write(int b)
		{
		}
	});
	
	@Test
	public void mainSavesFromTenThreads() throws Exception
	{
		List<String> lines = new LinkedList<String>();
		for (int x = 0; x < 10; x++)
		{
			// Each of the ten threads prints its own index before the object number. The order of
			// the lines is not checked.
			lines.add(x + " saved object 101");
		}
		runUntilPrinted(() -> PersistTest.main(new String[0]), lines);
		assertCommittedGraph();
	}
	
	@Test
	public void testOneSavesWithRunningCount() throws Exception
	{
		List<String> lines = new LinkedList<String>();
		lines.add("Saved object 101");
		runUntilPrinted(PersistTest::testOne, lines);
		assertCommittedGraph();
	}
	
	/**
	 * Here main runs on the test thread itself, so only this timeout stops a run that never
	 * returns.
	 */
	@Test(timeout = 60000)
	public void mainPrintsStoredExceptionsThenDone() throws Exception
	{
		// every commit fails, as on a full disk, so each thread ends with a stored exception
		Path file = Paths.get("persistTest.odb");
		// createSymbolicLink fails if the path already exists, so any leftover file goes first.
		Files.deleteIfExists(file);
		// Writes to /dev/full always fail with ENOSPC. The test needs a system with /dev/full and
		// the right to make symbolic links.
		Files.createSymbolicLink(file, Paths.get("/dev/full"));
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ByteArrayOutputStream err = new ByteArrayOutputStream();
		PrintStream stderr = System.err;
		System.setOut(new PrintStream(out, true));
		System.setErr(new PrintStream(err, true));
		try
		{
			PersistTest.main(new String[0]);
		}
		finally
		{
			System.setOut(DISCARD);
			System.setErr(stderr);
			// This removes the link only, not /dev/full.
			Files.delete(file);
		}
		assertTrue(err.toString().contains("javax.persistence.PersistenceException: java.io.IOException: No space left on device"));
		assertTrue(out.toString().contains("done" + System.lineSeparator()));
	}
	
	/**
	 * Runs the job in a daemon thread until every line is printed, object 101 being past a commit;
	 * the job goes on with its output discarded and ends with the test JVM.
	 */
	static void runUntilPrinted(Runnable job, List<String> lines) throws InterruptedException
	{
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		System.setOut(new PrintStream(printed, true));
		Thread thread = new Thread(job);
		thread.setDaemon(true);
		thread.start();
		
		// The loop polls every 100 ms for at most 60 s. A job that never prints fails the assert
		// below instead of hanging.
		long end = System.currentTimeMillis() + 60000;
		String text = "";
		while (!containsAll(text, lines) && System.currentTimeMillis() < end)
		{
			Thread.sleep(100);
			text = printed.toString();
		}
		System.setOut(DISCARD);
		assertTrue("printed " + lines, containsAll(text, lines));
	}
	
	static boolean containsAll(String text, List<String> lines)
	{
		for (String line : lines)
		{
			// Requiring the line separator keeps "1 saved object 101" from matching inside "1
			// saved object 1010" or a half-written line.
			if (!text.contains(line + System.lineSeparator()))
			{
				return false;
			}
		}
		return true;
	}
	
	/**
	 * The file starts with a whole graph, its links still pointing at its own nodes.
	 */
	static void assertCommittedGraph() throws Exception
	{
		// Only the first object is read, so graphs appended by later commits are ignored.
		try (Input input = new Input(new FileInputStream("persistTest.odb")))
		{
			Graph graph = (Graph) ObjectFileProvider.kryo().readClassAndObject(input);
			assertEquals(10, graph.TaskNodes.size());
			assertSame(graph.MasterInstance.Tasks.get(0), graph.TaskNodes.get(0).Task);
			// assertSame holds only if Kryo kept references, so the link leads to the very node
			// read back.
			assertSame(graph.TaskNodes.get(1), graph.TaskNodes.get(0).Nodes.get(0).ToNode);
			assertEquals("v9", graph.TaskNodes.get(9).Task.TaskData.get(9).Value);
		}
	}
}
