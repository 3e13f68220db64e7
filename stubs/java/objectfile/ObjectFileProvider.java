// stand-in for the embedded object database's JPA provider, which no registry serves: a small working
// replacement that writes committed graphs with Kryo to the unit's file (see the class note)
package objectfile;

import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Proxy;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import javax.persistence.EntityManager;
import javax.persistence.EntityManagerFactory;
import javax.persistence.EntityTransaction;
import javax.persistence.PersistenceException;
import javax.persistence.spi.PersistenceProvider;
import javax.persistence.spi.PersistenceUnitInfo;
import javax.persistence.spi.ProviderUtil;

import org.objenesis.strategy.StdInstantiatorStrategy;

import com.esotericsoftware.kryo.Kryo;
import com.esotericsoftware.kryo.io.Output;
import com.esotericsoftware.kryo.util.DefaultInstantiatorStrategy;

/**
 * Stand-in for the embedded object database's provider, which no registry serves. A unit name is
 * a file path ending in ".odb", then parameters after ';' (";drop" empties the file at open).
 * persist queues an object; flush writes the whole graph of each queued object with Kryo into the
 * manager's transaction buffer; commit appends that buffer to the file in one write. Only the
 * members that the program calls are answered; any other throws UnsupportedOperationException.
 */
public class ObjectFileProvider implements PersistenceProvider
{
	/**
	 * Answers one call to a proxied member by its name.
	 */
	interface Handler
	{
		Object call(String member, Object[] args) throws IOException;
	}
	
	@Override
	public EntityManagerFactory createEntityManagerFactory(String name, @SuppressWarnings("rawtypes") Map map)
	{
		List<String> parts = Arrays.asList(name.split(";"));
		if (!parts.get(0).endsWith(".odb"))
		{
			return null;
		}
		
		FileOutputStream file;
		try
		{
			file = new FileOutputStream(parts.get(0), !parts.contains("drop"));
		}
		catch (IOException e)
		{
			throw new PersistenceException(e);
		}
		
		return proxy(EntityManagerFactory.class, (member, args) ->
		{
			switch (member)
			{
				case "createEntityManager":
					return createEntityManager(file);
				case "close":
					// not while a manager's commit writes
					synchronized (file)
					{
						file.close();
					}
					return null;
				default:
					throw new UnsupportedOperationException(member);
			}
		});
	}
	
	/**
	 * One manager, with its own Kryo, queue and transaction buffer, over the factory's file.
	 */
	static EntityManager createEntityManager(FileOutputStream file)
	{
		Kryo kryo = kryo();
		List<Object> queued = new LinkedList<Object>();
		Output buffer = new Output(4096, -1);
		Runnable flush = () ->
		{
			for (Object o : queued)
			{
				kryo.writeClassAndObject(buffer, o);
			}
			queued.clear();
		};
		
		boolean[] active = { false };
		EntityTransaction transaction = proxy(EntityTransaction.class, (member, args) ->
		{
			switch (member)
			{
				case "begin":
					active[0] = true;
					return null;
				// Neither commit nor rollback checks isActive, unlike JPA, which throws
				// IllegalStateException for both when no transaction is active.
				case "commit":
					flush.run();
					// ten threads share one factory and so one file
					synchronized (file)
					{
						file.write(buffer.getBuffer(), 0, buffer.position());
					}
					buffer.reset();
					active[0] = false;
					return null;
				case "isActive":
					return active[0];
				case "rollback":
					queued.clear();
					buffer.reset();
					active[0] = false;
					return null;
				default:
					throw new UnsupportedOperationException(member);
			}
		});
		
		return proxy(EntityManager.class, (member, args) ->
		{
			switch (member)
			{
				case "persist":
					queued.add(args[0]);
					return null;
				case "flush":
					flush.run();
					return null;
				case "getTransaction":
					return transaction;
				case "clear":
				// persist and flush still work after close, unlike JPA, where a closed manager
				// throws IllegalStateException.
				case "close":
					queued.clear();
					return null;
				default:
					throw new UnsupportedOperationException(member);
			}
		});
	}
	
	/**
	 * A Kryo that writes, or reads back, whole graphs: shared and cyclic references kept.
	 */
	public static Kryo kryo()
	{
		Kryo kryo = new Kryo();
		kryo.setRegistrationRequired(false);
		kryo.setReferences(true);
		// the entities have no no-arg constructor
		kryo.setInstantiatorStrategy(new DefaultInstantiatorStrategy(new StdInstantiatorStrategy()));
		return kryo;
	}
	
	/**
	 * Implements the given type by the handler; an I/O failure surfaces as PersistenceException.
	 */
	@SuppressWarnings("unchecked")
	static <T> T proxy(Class<T> type, Handler handler)
	{
		return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] { type }, (proxy, method, args) ->
		{
			try
			{
				return handler.call(method.getName(), args);
			}
			catch (IOException e)
			{
				throw new PersistenceException(e);
			}
		});
	}
	
	@Override
	public EntityManagerFactory createContainerEntityManagerFactory(PersistenceUnitInfo info, @SuppressWarnings("rawtypes") Map map)
	{
		throw new UnsupportedOperationException("createContainerEntityManagerFactory");
	}
	
	@Override
	public void generateSchema(PersistenceUnitInfo info, @SuppressWarnings("rawtypes") Map map)
	{
		throw new UnsupportedOperationException("generateSchema");
	}
	
	@Override
	public boolean generateSchema(String name, @SuppressWarnings("rawtypes") Map map)
	{
		throw new UnsupportedOperationException("generateSchema");
	}
	
	@Override
	public ProviderUtil getProviderUtil()
	{
		throw new UnsupportedOperationException("getProviderUtil");
	}
}
