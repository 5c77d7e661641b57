/*
 * Manages downloads as a process-wide singleton built lazily by getInstance, together with three
 * collections: resources (all known entries), queue (waiting entries) and downingResources (active
 * entries). addResource adds an entry to the queue and to resources, deduplicating by id.
 * fristStart moves queued entries into downingResources and starts one DownThread each, up to
 * threadNum at once. Each DownThread resumes its file with an HTTP Range request, writes progress
 * to the database after every chunk, and on completion or pause frees its slot and calls
 * fristStart. stop() increments stops so running threads quit at their next chunk, and startAll
 * re-queues unfinished entries. setContext must be called before downloads start, because
 * DownThread, stop and startAll all build DBOpenHelper from context.
 */
package org.ixvito;

import android.content.Context;
import android.os.Message;

import java.io.File;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.io.Serializable;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import org.jalrorex.IDingVector;
import org.beltevia.FinishLogo;
import org.beltevia.StopLogo;
import org.utils.Helper;
import org.utils.Utils;

public class DownLoadService implements Serializable {
	private static final long serialVersionUID = -8245285837348704368L;
	/**
	 * When false, a thread that finishes or pauses does not start the next queued entry; stop
	 * clears this flag and startAll sets it.
	 */
	public static boolean isStart = true;
	private static DownLoadService downloadService;
	/**
	 * This is the maximum number of entries fristStart keeps active at once.
	 */
	protected final int threadNum = 3;
	private Vector<ResourceEntity> resources = null;
	private Vector<ResourceEntity> queue = null;
	private IDingVector<ResourceEntity> downingResources = null;
	protected Context context;
	/** How many times stop has run: a thread started before a stop gives way to the next start. */
	private int stops = 0;

	public Context getContext() {
		return context;
	}

	/**
	 * 添加资源
	 * 
	 */
	public void addResource(ResourceEntity resourceEntity) {
		try {
			boolean flag = false;
			// 下载线程也在改这两个集合,遍历时锁住
			synchronized (queue) {
				for (ResourceEntity entity : queue) {
					if (entity.getId() == resourceEntity.getId()) {
						flag = true;
						break;
					}
				}
				if (!flag) {
					// 添加到下载队列
					queue.add(resourceEntity);
				}
			}
			// 添加到数据缓存
			synchronized (resources) {
				for (ResourceEntity entity : resources) {
					if (entity.getId() == resourceEntity.getId()) {
						// 如果本地存在，则设置已缓存的句柄
						entity.setHandler(resourceEntity.getHandler());
						return;
					}
				}
				resources.add(resourceEntity);
			}
		} catch (Exception e) {
			Utils.showMsg("e:" + e.getMessage());
		}
	}

	/**
	 * 查询资源条目
	 * 
	 * @param id
	 * @return
	 */
	public ResourceEntity getResourceEntity(Integer id) {
		Iterator<ResourceEntity> iterator = resources.iterator();
		while (iterator.hasNext()) {
			ResourceEntity resourceEntity = iterator.next();
			if (resourceEntity.getId() == id)
				return resourceEntity;
		}
		// Returns null when no entry in resources has this id.
		return null;
	}

	public void addResource(List<ResourceEntity> list) {
		for (ResourceEntity resourceEntity : list) {
			this.addResource(resourceEntity);
		}
	}

	public void remove(int id) {
		ResourceEntity re = null;
		for (ResourceEntity resourceEntity : resources) {
			if (resourceEntity.getId() == id) {
				re = resourceEntity;
				break;
			}
		}
		// The STOP mark makes a running thread for this entry exit through its pause branch.
		// Because the entry is no longer in resources, that thread does not re-queue it.
		if (re != null) { //删除
			queue.remove(re);
			resources.remove(re);
			downingResources.remove(re);
			re.setStopLogo(StopLogo.STOP);
		}
		// This fills any active slot freed by the removal.
		this.fristStart();
	}

	protected class DownThread implements Runnable {
		private ResourceEntity resourceEntity = null;
		/**
		 * The value of stops is captured when fristStart builds the thread, which happens under
		 * the class lock.
		 */
		private int begun = stops;

		public DownThread(ResourceEntity resourceEntity) {
			this.resourceEntity = resourceEntity;
		}

		@Override
		public void run() {
			RandomAccessFile randomFile = null;
			InputStream input = null;
			DBOpenHelper pdb = null;
			HttpURLConnection conn = null;
			try {
				pdb = new DBOpenHelper(context);
				URL url = new URL(resourceEntity.getDownUrl());
				conn = (HttpURLConnection) url.openConnection();
				// This first connection only reads the content length; a second connection is
				// opened for the data itself.
				resourceEntity.setLength(conn.getContentLength()); //设置大小
				conn.disconnect();
				conn = (HttpURLConnection) url.openConnection();
				conn.setConnectTimeout(5000);
				conn.setRequestProperty("Referer", url.toString());
				conn.setRequestProperty("Charset", "UTF-8");
				// The request resumes from the saved offset. With seeklength 40960 the header is
				// "bytes=40960-", asking for the rest of the file.
				conn.setRequestProperty("Range", "bytes="
						+ resourceEntity.getSeeklength() + "-"); // 续传请求
				input = conn.getInputStream();
				/**
				 * 文件存储根路径
				 */
				File file = new File(Helper.getSaveMp3Path(resourceEntity
						.getAbsolutePath()));
				File folderFile = file.getParentFile();
				if (!folderFile.exists())
					folderFile.mkdirs();

				// "rwd" mode writes file content through to storage on every write.
				randomFile = new RandomAccessFile(file, "rwd");
				// 续传文件存储
				randomFile.seek(resourceEntity.getSeeklength());

				// Reads use a 20 KB buffer.
				byte[] buffer = new byte[1024 * 20];
				int hasReadLength = 0;
				while ((hasReadLength = input.read(buffer)) > 0) { //下载
					// 获取已下载的文件大小
					long seeklength = resourceEntity.getSeeklength();

					// A stop since this thread began hands the entry to the thread of the next start:
					// this one leaves without writing or counting.
					synchronized (DownLoadService.class) {
						// This uses the same lock that stop holds while incrementing stops, so a
						// chunk is either fully written and counted before a stop or not at all.
						if (begun != stops)
							break;
						// 写文件
						randomFile.write(buffer, 0, hasReadLength);

						// 累加下载大小
						resourceEntity.setSeeklength(seeklength + hasReadLength);
					}
					
					// 如果存在句柄，则把下载状态传出去
					if (resourceEntity.getHandler() != null) {
						Message messge = new Message();
						messge.getData().putFloat("seek", resourceEntity.getSeeklength());
						messge.getData().putFloat("length", resourceEntity.getLength());
						messge.getData().putInt("logo", resourceEntity.getStopLogo().ordinal());
						// Sent, so the handler code runs on its own (the screen's) thread.
						resourceEntity.getHandler().sendMessage(messge);
					}
					// 如果下载完毕
					if (resourceEntity.getSeeklength() >= resourceEntity.getLength()) {
						// 移除正在下载队列
						downingResources.remove(resourceEntity);
						// 设置下载完成
						resourceEntity.setFinish(FinishLogo.完成);
						// 移除缓存集合
						resources.remove(resourceEntity);
						conn.disconnect();
						if (isStart)
							fristStart();
					}
					// 写入数据库
					pdb.updateFileDown(resourceEntity);
					// 下载完毕, the connection is closed: leave before reading it again
					if (resourceEntity.getFinish() == FinishLogo.完成)
						break;
					// 如果中途停止下载，说明为暂停下载
					if (resourceEntity.getStopLogo() == StopLogo.STOP) {
						//移除下载队列
						downingResources.remove(resourceEntity);
						conn.disconnect();
						//放入等待队列 (a removed entry stays out)
						if (resources.contains(resourceEntity))
							queue.add(0, resourceEntity);
						if (isStart)
							fristStart();
						break;
					}
				}

			} catch (Exception e) {
				e.printStackTrace();
				Utils.showMsg(e.getMessage());
				// The failed entry goes back to the head of the queue, but nothing is started
				// here; it waits for the next fristStart.
				downingResources.remove(resourceEntity);
				queue.add(0, resourceEntity);
			} finally {
				try {
					if (input != null)
						input.close();
				} catch (Exception e) {
				}
				try {
					if (randomFile != null)
						randomFile.close();
				} catch (Exception e) {
				}
				if (pdb != null)
					pdb.close();
			}
		}

	}

	public void fristStart() {
		synchronized (DownLoadService.class) {
			try {
				//如果正在下载的资源少于线程数，那么则启动下载
				for (int y = downingResources.size(); y < threadNum; y++) {
					if (queue.isEmpty()) {
						return; //如果队列里没有内容，则跳出循环
					}
					for (ResourceEntity resourceEntity : queue) {
						if (resourceEntity.getStopLogo() == StopLogo.STOP)
							continue;
						//添加到下载队列
						downingResources.add(resourceEntity);
						Thread thread = new Thread(new DownThread(resourceEntity));
						thread.start();
						//移除等待队列
						queue.remove(resourceEntity);
						// Breaking right after the removal ends the iteration over queue
						// immediately, so the loop never continues over a list that has just
						// changed.
						break;
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				Utils.showMsg("启动下载出现错误:" + e.getMessage());
			}
		}
	}

	public void clear() {
		resources.clear();
		// 清除正在下载队列资源
		for (ResourceEntity resourceEntity : downingResources) {
			// The STOP mark makes each running thread exit after its current chunk.
			resourceEntity.setStopLogo(StopLogo.STOP);
		}
		downingResources.clear(true);
		queue.clear();
	}

	public static DownLoadService getInstance() {
		if (downloadService == null) {
			// The three collections are created together here, so methods that use them need
			// getInstance to have run first.
			downloadService = new DownLoadService();
			// 下载资源
			downloadService.resources = new Vector<ResourceEntity>();
			// 正在下载的资源
			downloadService.downingResources = new IDingVector<ResourceEntity>();
			// 等待下载的资源
			downloadService.queue = new Vector<ResourceEntity>();
		}
		return downloadService;
	}

	public Vector<ResourceEntity> getResources() {
		return resources;
	}

	public Vector<ResourceEntity> getDowningResources() {
		return downingResources;
	}

	public void setContext(Context context) {
		this.context = context;
	}

	public void stop() {
		// isStart is cleared before anything else, so threads finishing during the stop do not
		// start new ones. The increment then invalidates every running thread's begun value.
		DownLoadService.isStart = false;
		synchronized (DownLoadService.class) {
			stops++;
		}
		for (ResourceEntity resourceEntity : resources) {
			resourceEntity.setStopLogo(StopLogo.STOP);
		}

		downingResources.clear(true);
		DBOpenHelper db = new DBOpenHelper(context);
		// The database keeps the stop mark for unfinished rows, matching the in-memory marks.
		String sql = "update ResourceEntity set stoplogo="
				+ StopLogo.STOP.ordinal() + " where finish="
				+ FinishLogo.未完成.ordinal();
		db.update(sql);
		db.close();
	}

	public void startAll() {
		DownLoadService.isStart = true;
		for (int x = 0; x < resources.size(); x++) {
			ResourceEntity resourceEntity = resources.get(x);
			resourceEntity.setStopLogo(StopLogo.START);
			// Finished entries get the START mark but are not queued again.
			if (resourceEntity.getFinish() == FinishLogo.完成)  continue;
			// These entries are already in resources, so addResource only queues them,
			// deduplicating by id.
			this.addResource(resourceEntity);
		}

		DBOpenHelper db = new DBOpenHelper(context);
		String sql = "update ResourceEntity set stoplogo="
				+ StopLogo.START.ordinal() + " where finish="
				+ FinishLogo.未完成.ordinal();
		db.update(sql);
		db.close();

		// Starting happens only after both the memory and database marks are updated.
		this.fristStart();
	}

}
