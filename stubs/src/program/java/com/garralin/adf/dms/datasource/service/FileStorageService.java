// Stand-in for the maker's class FileStorageService.
package com.garralin.adf.dms.datasource.service;

import com.garralin.adf.dms.datasource.constant.DataSourceTypeEnum;
import com.garralin.adf.dms.datasource.constant.DataStoreTypeEnum;
import com.garralin.adf.dms.datasource.dto.SimpleDatasetDTO;
import com.garralin.adf.dms.datasource.dto.datasource.DataSourceDTO;
import com.garralin.adf.dms.datasource.dto.file.FileDTO;
import com.garralin.adf.dms.datasource.dto.file.FileDataTypeEnum;
import com.garralin.adf.dms.datasource.dto.file.FileDetailDTO;
import com.garralin.adf.dms.datasource.dto.file.SelectFileDataDTO;
import com.garralin.adf.dms.datasource.util.FileStorageUtil;
import com.garralin.adf.gis.fs.IFileStorage;
import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.web.multipart.MultipartFile;

/** File stores are file-storage data sources whose url is a local folder; paths are relative to it, absolute inside it or bucket@key. */
@Service
public class FileStorageService {

    @Autowired
    private DataSourceService dataSourceService;

    private Path root(String dsKey) {
        return Paths.get(dataSourceService.getDataSourceDetail(dsKey).getUrl()).toAbsolutePath().normalize();
    }

    /** A path relative to the store's folder, an absolute one inside it, or the file server's bucket@key (bucket: the folder's name or none). */
    private Path resolve(String dsKey, String relativePath) {
        Path root = root(dsKey);
        if (relativePath != null && (relativePath.startsWith("@") || relativePath.startsWith(root.getFileName() + "@"))) {
            relativePath = relativePath.substring(relativePath.indexOf('@') + 1);
        }
        Path given = Paths.get(relativePath == null ? "" : relativePath);
        Path path = (given.isAbsolute() && given.normalize().startsWith(root) ? given : root.resolve(relativePath == null ? "" : relativePath.replaceFirst("^/+", ""))).normalize();
        if (!path.startsWith(root)) {
            throw new IllegalArgumentException("路径越界:" + relativePath);
        }
        return path;
    }

    private <T extends FileDTO> T toDTO(Path root, Path path, T dto) {
        dto.setName(path.getFileName() == null ? "" : path.getFileName().toString());
        dto.setRelativePath(root.relativize(path).toString().replace(File.separatorChar, '/'));
        dto.setFullPath(dto.getRelativePath());
        dto.setIsDirectory(Files.isDirectory(path));
        dto.setSize(path.toFile().length());
        return dto;
    }

    public List<DataSourceDTO> listFileStorage(List<DataSourceTypeEnum> sourceTypes, String keyword, String category) {
        return dataSourceService.listDataSource(Collections.singletonList(DataStoreTypeEnum.FileStorageSystem), sourceTypes, keyword)
                .stream().filter(d -> category == null || category.equals(d.getCategory())).collect(Collectors.toList());
    }

    public DataSourceDTO getFileDataSourceByFilePath(String filePath) {
        return listFileStorage(null, null, null).stream()
                .filter(d -> d.getUrl() != null && Paths.get(filePath).toAbsolutePath().normalize().startsWith(Paths.get(d.getUrl()).toAbsolutePath().normalize()))
                .findFirst().orElse(null);
    }

    public IFileStorage openFileStorage(String dsKey) {
        return FileStorageUtil.openFileStorage(dataSourceService.getDataSourceDetail(dsKey));
    }

    public List<FileDTO> listFile(String dsKey, String relativePath) {
        try {
            Path root = root(dsKey);
            try (Stream<Path> list = Files.list(resolve(dsKey, relativePath))) {
                return list.sorted().map(p -> toDTO(root, p, new FileDTO())).collect(Collectors.toList());
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public FileDetailDTO getFileDetail(String dsKey, String relativePath) {
        Path path = resolve(dsKey, relativePath);
        return Files.exists(path) ? toDTO(root(dsKey), path, new FileDetailDTO()) : null;
    }

    /** The shapefiles of the folder as datasets. */
    public List<SimpleDatasetDTO> listDatasets(String dsKey, String relativePath) {
        List<SimpleDatasetDTO> list = new ArrayList<>();
        for (FileDTO file : listFile(dsKey, relativePath)) {
            if (file.getName().toLowerCase().endsWith(".shp")) {
                SimpleDatasetDTO dto = new SimpleDatasetDTO();
                dto.setId(dsKey + ":" + file.getRelativePath());
                dto.setName(file.getName().substring(0, file.getName().length() - 4));
                dto.setFullName(file.getRelativePath());
                list.add(dto);
            }
        }
        return list;
    }

    /** Files under the upload folder with the extension, across the file stores. */
    public List<SelectFileDataDTO> listUploadFile(String relativePath, List<FileDataTypeEnum> types, String extension) {
        try {
            List<SelectFileDataDTO> list = new ArrayList<>();
            for (DataSourceDTO store : listFileStorage(null, null, null)) {
                Path dir = resolve(store.getKey(), relativePath);
                if (!Files.isDirectory(dir)) {
                    continue;
                }
                try (Stream<Path> walk = Files.walk(dir)) {
                    for (Path p : (Iterable<Path>) walk.filter(f -> f.toString().endsWith(extension))::iterator) {
                        SelectFileDataDTO dto = new SelectFileDataDTO();
                        dto.setDsKey(store.getKey());
                        dto.setRelativePath(root(store.getKey()).relativize(p).toString().replace(File.separatorChar, '/'));
                        list.add(dto);
                    }
                }
            }
            return list;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public FileDTO createDirectory(String dsKey, String parentPath, String name) {
        try {
            Path dir = Files.createDirectories(resolve(dsKey, parentPath).resolve(name));
            return toDTO(root(dsKey), dir, new FileDTO());
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public FileDTO uploadFile(MultipartFile file, String dsKey, String folder, boolean overwrite) {
        try {
            Path target = resolve(dsKey, folder).resolve(Paths.get(file.getOriginalFilename()).getFileName().toString());
            if (Files.exists(target) && !overwrite) {
                throw new IOException("文件已存在:" + target.getFileName());
            }
            Files.createDirectories(target.getParent());
            file.transferTo(target.toFile());
            return toDTO(root(dsKey), target, new FileDTO());
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public void deleteFile(String dsKey, String relativePath, boolean recursive) {
        try {
            Path path = resolve(dsKey, relativePath);
            if (recursive && Files.isDirectory(path)) {
                try (Stream<Path> walk = Files.walk(path)) {
                    for (Path p : walk.sorted(Collections.reverseOrder()).collect(Collectors.toList())) {
                        Files.delete(p);
                    }
                }
            } else {
                Files.deleteIfExists(path);
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public void downloadFile(String dsKey, String relativePath, HttpServletRequest request, HttpServletResponse response) {
        try {
            Path path = resolve(dsKey, relativePath);
            response.setContentType("application/octet-stream");
            response.setHeader("Content-Disposition", "attachment; filename=" + java.net.URLEncoder.encode(path.getFileName().toString(), "UTF-8"));
            Files.copy(path, response.getOutputStream());
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public void viewFile(String dsKey, String relativePath, HttpServletRequest request, HttpServletResponse response) {
        try {
            Path path = resolve(dsKey, relativePath);
            String type = Files.probeContentType(path);
            response.setContentType(type == null ? "application/octet-stream" : type);
            Files.copy(path, response.getOutputStream());
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
