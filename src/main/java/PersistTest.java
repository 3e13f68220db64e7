import java.util.LinkedList;
import java.util.List;

import javax.persistence.EntityManager;
import javax.persistence.EntityManagerFactory;
import javax.persistence.Persistence;

import types.Graph;

public class PersistTest
{
	public static void main(String[] args)
	{
		testMany();
	}
	
	public static void testOne()
	{
		EntityManagerFactory emf = null;
		EntityManager em = null;
		try
		{
			// load persistence
			emf = Persistence.createEntityManagerFactory("persistTest.odb;drop");
			em = emf.createEntityManager();
			
			for (int i = 0; i < 100000; i++)
			{
				// start transaction
				em.getTransaction().begin();
				
				// create objects and add them
				for (int j = 0; j < 100; j++)
				{
					// create object
					Graph g = InstanceBuilder.getGraph();
					
					// persist object
					em.persist(g);
					// Flushing per object writes each graph before the next is built, instead of
					// once at commit.
					em.flush();
					
					// Running count across batches, e.g. i=2, j=4 prints object 205.
					System.out.println("Saved object " + (i * 100 + j + 1));
				}
				
				// commit, then clear the persistence context
				em.getTransaction().commit();
				// Clearing after each commit detaches the batch so the context does not grow
				// across 100000 batches.
				em.clear();
			}
			
			System.out.println("done");
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		finally
		{
			// roll back a transaction left open by an exception, then release the manager and the database
			if (em != null && em.getTransaction().isActive())
			{
				em.getTransaction().rollback();
			}
			if (em != null)
			{
				em.close();
			}
			if (emf != null)
			{
				emf.close();
			}
		}
	}
	
	public static void testMany()
	{
		EntityManagerFactory emf = null;
		try
		{
			// One factory is shared by all threads; each thread opens its own EntityManager.
			emf = Persistence.createEntityManagerFactory("persistTest.odb;drop");
			List<ErrorThread> threads = new LinkedList<ErrorThread>();
			
			for (int x = 0; x < 10; x++)
			{
				threads.add(new ErrorThread(emf, x));
			}
			
			for (ErrorThread t : threads)
			{
				t.start();
			}
			
			// wait until any thread has finished
			boolean running = true;
			// Polls once a second and stops waiting as soon as any single thread has ended,
			// normally or by exception.
			while(running)
			{
				Thread.sleep(1000);
				
				for (ErrorThread t : threads)
				{
					if (!t.isAlive())
					{
						running = false;
					}
				}
			}
			
			for (ErrorThread t : threads)
			{
				if (t.isAlive())
				{
					// Interrupt only requests a stop; the loop in run never checks it, so threads
					// may keep running.
					t.interrupt();
				}
				
				// Reads the exception a thread stored; it is null if that thread is still running
				// or ended without one.
				if (t.e != null)
				{
					t.e.printStackTrace();
				}
			}
			
			System.out.println("done");
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		finally
		{
			// closing the shared factory releases the database; a thread still running then fails at its next write
			if (emf != null)
			{
				emf.close();
			}
		}
	}
	
	static class ErrorThread extends Thread
	{
		private EntityManagerFactory emf;
		private int idx;
		
		/**
		 * Set only by run when the batch loop throws; read by the main thread afterwards.
		 */
		public Exception e = null;
		
		public ErrorThread(EntityManagerFactory emf, int idx)
		{
			this.emf = emf;
			this.idx = idx;
		}
		
		@Override
		public void run()
		{
			EntityManager em = emf.createEntityManager();
			
			try 
			{
				for (int i = 0; i < 100000; i++)
				{
					// start transaction
					em.getTransaction().begin();
					
					// create objects and add them
					for (int j = 0; j < 100; j++)
					{
						// create object
						Graph g = InstanceBuilder.getGraph();
						
						// persist object
						em.persist(g);
						em.flush();
						
						System.out.println(idx + " saved object " + (i * 100 + j + 1));
					}
					
					// commit, then clear the persistence context
					em.getTransaction().commit();
					em.clear();
				}
			}
			catch(Exception e) 
			{
				this.e = e;
			}
			finally
			{
				// roll back a transaction left open by an exception
				if (em.getTransaction().isActive())
				{
					em.getTransaction().rollback();
				}
				// Closes the manager on every exit path, including after a stored exception.
				em.close();
			}
		}
	}
}
